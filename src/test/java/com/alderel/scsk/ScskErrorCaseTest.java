package com.alderel.scsk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class ScskErrorCaseTest {

    private static void assertThrowsCase(String name, int code, Executable call) {
        ScskResultException e = assertThrows(ScskResultException.class, call);
        assertEquals(name, e.getErrorMsg());
        assertEquals(code, e.getErrorCode());
    }

    @Test
    void scskErrorCodeNamesListedCodesAndKeepsTheCode() {
        assertThrowsCase("SCSK_ERROR_MEMORY", -2113404927, () -> ScskErrorCase.scskErrorCode(-2113404927));
        assertThrowsCase("SCSK_ERROR_LOAD_LIBRARY", -2113404928, () -> ScskErrorCase.scskErrorCode(-2113404928));
        assertThrowsCase("SCSK_ERROR_PARAM", -2113404837, () -> ScskErrorCase.scskErrorCode(-2113404837));
        assertThrowsCase("SCSK_ERROR_DEV_GETFILE", -2113404831, () -> ScskErrorCase.scskErrorCode(-2113404831));
    }

    @Test
    void scskErrorCodeGivesUnknownErrorForGapsAndZero() {
        assertThrowsCase("SCSK_UNKNOWN_ERROR", -2113404866, () -> ScskErrorCase.scskErrorCode(-2113404866));
        assertThrowsCase("SCSK_UNKNOWN_ERROR", 0, () -> ScskErrorCase.scskErrorCode(0));
    }

    @Test
    void javaErrorCodeNamesOneToThreeAndNothingElse() {
        assertThrowsCase("ANDROID_INCORRECT_CERT", 1, () -> ScskErrorCase.javaErrorCode(1));
        assertThrowsCase("ANDROID_WRONG_ASYMID", 2, () -> ScskErrorCase.javaErrorCode(2));
        assertThrowsCase("ANDROID_NO_SUCH_PROVIDER", 3, () -> ScskErrorCase.javaErrorCode(3));
        assertThrowsCase("UNKOWNED_EXCEPTION", 4, () -> ScskErrorCase.javaErrorCode(4));
        assertThrowsCase("UNKOWNED_EXCEPTION", 0, () -> ScskErrorCase.javaErrorCode(0));
    }
}
