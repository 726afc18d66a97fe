/*
 * Assigns each certificate detail selector a fixed int, from 1 for EnumCertDetailNoVERSION to 19
 * for EnumCertDetailNoSubjectE.
 */
package com.alderel.scsk;

public enum EnumCertDetailNo {
    EnumCertDetailNoVERSION(1),
    EnumCertDetailNoSN(2),
    EnumCertDetailNoSignAlgo(3),
    EnumCertDetailNoIssuerC(4),
    EnumCertDetailNoIssuerO(5),
    EnumCertDetailNoIssuerOU(6),
    EnumCertDetailNoIssuerST(7),
    EnumCertDetailNoIssuerCN(8),
    EnumCertDetailNoIssuerL(9),
    EnumCertDetailNoIssuerE(10),
    EnumCertDetailNoNotBefore(11),
    EnumCertDetailNoNotAfter(12),
    EnumCertDetailNoSubjectC(13),
    EnumCertDetailNoSubjectO(14),
    EnumCertDetailNoSubjectOU(15),
    EnumCertDetailNoSubjectST(16),
    EnumCertDetailNoSubjectCN(17),
    EnumCertDetailNoSubjectL(18),
    EnumCertDetailNoSubjectE(19),
    ;

    private final int value;

    EnumCertDetailNo(int value){
        this.value = value;
    }

    /**
     * Returns the constructor argument, here ordinal() + 1: EnumCertDetailNoSN gives 2 while its
     * ordinal is 1.
     */
    public int getValue() {
        return value;
    }
}
