package com.alderel.scsk;

/**
 * How a certificate is checked against its chain: the signatures only, or the signatures and each
 * certificate's validity period.
 */
public enum EnumCertVerifyMode {
    EnumCertVerifyModeSign(1),
    EnumCertVerifyModeSignAndTime(2),
    ;

    private final int value;

    EnumCertVerifyMode(int value){
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
