/*
 * Digest algorithm identifiers, each carrying the integer code that getValue returns; the codes 1,
 * 2 and 4 are not consecutive.
 */
package com.alderel.scsk;

/**
 * Digest algorithm identifiers (GM/T 0006).
 */
public enum EnumGmAlgorithmID {
    EnumGmAlgorithmIDSM3(1),
    EnumGmAlgorithmIDSHA1(2),
    EnumGmAlgorithmIDSHA256(4),
    ;

    private final int value;

    EnumGmAlgorithmID(int value){
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
