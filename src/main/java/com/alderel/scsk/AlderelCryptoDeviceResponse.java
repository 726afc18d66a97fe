package com.alderel.scsk;

/**
 * Result of a device call: code 0 is success, and data holds the call's output.
 */
public class AlderelCryptoDeviceResponse {
    public int code;
    public String data;
}
