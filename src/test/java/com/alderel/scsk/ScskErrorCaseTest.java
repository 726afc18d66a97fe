/*
 * Checks how ScskErrorCase turns numeric codes into ScskResultException. Every call is expected to
 * throw, and assertFailsWith checks both the error name and that getErrorCode keeps the code
 * passed in. Native codes without a name, and zero, map to SCSK_UNKNOWN_ERROR. Java codes 1 to 3
 * each have a name, and any other value maps to UNKOWNED_EXCEPTION.
 */
package com.alderel.scsk;

import static com.alderel.scsk.Fixtures.assertFails;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class ScskErrorCaseTest {

    private static void assertFailsWith(String name, int code, Executable call) {
        assertEquals(code, assertFails(name, call).getErrorCode());
    }

    @Test
    void scskErrorCodeNamesListedCodesAndKeepsTheCode() {
        assertFailsWith("SCSK_ERROR_MEMORY", -2113404927, () -> ScskErrorCase.scskErrorCode(-2113404927));
        assertFailsWith("SCSK_ERROR_LOAD_LIBRARY", -2113404928, () -> ScskErrorCase.scskErrorCode(-2113404928));
        assertFailsWith("SCSK_ERROR_PARAM", -2113404837, () -> ScskErrorCase.scskErrorCode(-2113404837));
        assertFailsWith("SCSK_ERROR_DEV_GETFILE", -2113404831, () -> ScskErrorCase.scskErrorCode(-2113404831));
    }

    @Test
    void scskErrorCodeGivesUnknownErrorForGapsAndZero() {
        // -2113404866 has no name of its own, and zero also throws instead of being read as
        // success.
        assertFailsWith("SCSK_UNKNOWN_ERROR", -2113404866, () -> ScskErrorCase.scskErrorCode(-2113404866));
        assertFailsWith("SCSK_UNKNOWN_ERROR", 0, () -> ScskErrorCase.scskErrorCode(0));
    }

    @Test
    void javaErrorCodeNamesOneToThreeAndNothingElse() {
        assertFailsWith("ANDROID_INCORRECT_CERT", 1, () -> ScskErrorCase.javaErrorCode(1));
        assertFailsWith("ANDROID_WRONG_ASYMID", 2, () -> ScskErrorCase.javaErrorCode(2));
        assertFailsWith("ANDROID_NO_SUCH_PROVIDER", 3, () -> ScskErrorCase.javaErrorCode(3));
        assertFailsWith("UNKOWNED_EXCEPTION", 4, () -> ScskErrorCase.javaErrorCode(4));
        assertFailsWith("UNKOWNED_EXCEPTION", 0, () -> ScskErrorCase.javaErrorCode(0));
    }
}
