/*
 * Checked exception carrying a message and an int result code read through getErrorCode.
 */
package com.alderel.scsk;

public class ScskResultException extends Exception {

    private int errorCode;

    {
        // Constructors that take no code leave it at this -1, e.g. new
        // ScskResultException(cause).getErrorCode() returns -1.
        errorCode = -1; //定义错误码
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return super.getMessage();
    }

    public ScskResultException(String msg){
        super(msg);
    }


    public ScskResultException(String msg, int code){
        super(msg);
        this.errorCode = code;
    }

    public ScskResultException(String message, Throwable cause) {
        super(message, cause);
    }

    public ScskResultException(Throwable cause) {
        super(cause);
    }

}
