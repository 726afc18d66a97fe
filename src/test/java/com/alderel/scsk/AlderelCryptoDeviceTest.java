package com.alderel.scsk;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class AlderelCryptoDeviceTest {

    @Test
    void getUCMVersionGivesTheNativeVersionAsText() {
        AlderelCryptoDeviceResponse response = new AlderelCryptoDevice().getUCMVersion();
        assertEquals(0, response.code);
        assertEquals("100", response.data); // ScskStandIn.VERSION
    }
}
