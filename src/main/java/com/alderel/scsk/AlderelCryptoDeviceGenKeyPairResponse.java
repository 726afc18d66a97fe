package com.alderel.scsk;

/**
 * Result of a key generation: data holds the key pair and containerID the new key's container.
 */
public class AlderelCryptoDeviceGenKeyPairResponse extends AlderelCryptoDeviceResponse {
    public String containerID;
}
