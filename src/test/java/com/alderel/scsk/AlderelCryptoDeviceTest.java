/*
 * Drives AlderelCryptoDevice through whole flows and checks its Base64 outputs independently with
 * BouncyCastle. Each test licenses a device with a JSON deviceID through setLicenseWithURL, makes
 * an SM2 or RSA key under a pin, and passes the pin check with the key's data string before asking
 * for a CSR, signature or envelope. The tests take the public key from the device's own CSR, which
 * the csr helper checks first, and use it to verify the device's signatures. Failures are matched
 * by the error name that Fixtures.assertFails reads from ScskResultException.
 */
package com.alderel.scsk;

import static com.alderel.scsk.Fixtures.BC;
import static com.alderel.scsk.Fixtures.assertFails;
import static com.alderel.scsk.Fixtures.issue;
import static com.alderel.scsk.Fixtures.keys;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.Signature;
import java.util.Base64;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;
import org.json.JSONException;
import org.junit.jupiter.api.Test;

class AlderelCryptoDeviceTest {

    private static final String DN = "CN=Alice,O=Example,C=CN";
    private static final String CA = "CN=Test CA,C=CN";
    private static final byte[] DATA = "data to sign".getBytes(StandardCharsets.UTF_8);

    /**
     * Every device here gets the same URL and differs only in deviceID; a key made under one
     * deviceID is later checked against it, as verifyUserPinWithUcmKeyChecksPinAndDevice shows.
     */
    private static AlderelCryptoDevice device(String deviceID) throws Exception {
        AlderelCryptoDevice device = new AlderelCryptoDevice();
        device.setLicenseWithURL("http://localhost/ucm", "{\"deviceID\": \"" + deviceID + "\"}");
        return device;
    }

    /** A device whose new key of the given kind has passed its pin check. */
    private static AlderelCryptoDevice deviceWithKey(boolean rsa) throws Exception {
        // The pin check's result is not asserted here, so a failed check would only show up in the
        // caller's later CSR or signature call.
        AlderelCryptoDevice device = device("device-1");
        String key = (rsa ? device.genRSAkeyPairWithPin("1234") : device.genUCMkeyPairWithPin("1234")).data;
        device.verifyUserPinWithUcmKey(key, "1234");
        return device;
    }

    /**
     * Decodes the Base64 response as PKCS#10, then asserts that the subject equals DN and that the
     * request is signed by its own public key. Every caller therefore gets these two checks before
     * it uses the key.
     */
    private static JcaPKCS10CertificationRequest csr(AlderelCryptoDeviceResponse response) throws Exception {
        JcaPKCS10CertificationRequest csr = new JcaPKCS10CertificationRequest(Base64.getDecoder().decode(response.data))
                .setProvider(BC);
        assertEquals(new X500Name(DN), csr.getSubject());
        assertTrue(csr.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(BC).build(csr.getPublicKey())));
        return csr;
    }

    /**
     * Verifies the Base64 signature over DATA with the CSR's public key; algorithm must fit that
     * key, e.g. SM3withSM2 for an SM2 key and SHA256withRSA for an RSA one.
     */
    private static boolean verifies(String algorithm, JcaPKCS10CertificationRequest csr,
            AlderelCryptoDeviceResponse signature) throws Exception {
        Signature verifier = Signature.getInstance(algorithm, BC);
        verifier.initVerify(csr.getPublicKey());
        verifier.update(DATA);
        return verifier.verify(Base64.getDecoder().decode(signature.data));
    }

    @Test
    void getUCMVersionGivesTheNativeVersionAsText() {
        // The device is never licensed, so the version call is expected to succeed without a
        // deviceID.
        AlderelCryptoDeviceResponse response = new AlderelCryptoDevice().getUCMVersion();
        assertEquals(0, response.code);
        assertEquals("100", response.data); // ScskStandIn.VERSION
    }

    @Test
    void setLicenseWithURLNeedsDeviceID() {
        // A license JSON without deviceID throws JSONException from setLicenseWithURL itself. A
        // device left in that state then fails key generation with SCSK_ERROR_PARAM rather than
        // throwing JSONException.
        assertThrows(JSONException.class, () -> new AlderelCryptoDevice().setLicenseWithURL("http://localhost/ucm", "{}"));
        assertFails("SCSK_ERROR_PARAM", () -> new AlderelCryptoDevice().genUCMkeyPairWithPin("1234"));
    }

    @Test
    void genUCMkeyPairWithPinMakesNewKeys() throws Exception {
        AlderelCryptoDevice device = device("device-1");
        AlderelCryptoDeviceGenKeyPairResponse first = device.genUCMkeyPairWithPin("1234");
        AlderelCryptoDeviceGenKeyPairResponse second = device.genUCMkeyPairWithPin("1234");
        assertNotNull(first.data);
        assertNotNull(first.containerID);
        // Two keys made on one device must get different container IDs.
        assertNotEquals(first.containerID, second.containerID);
        // An empty pin is rejected for its length, not treated as no pin.
        assertFails("SCSK_ERROR_PRIVATE_KEY_PASSWORD_LEN", () -> device.genUCMkeyPairWithPin(""));
    }

    @Test
    void verifyUserPinWithUcmKeyChecksPinAndDevice() throws Exception {
        // The key is made on one device object and checked on fresh ones, so the check depends
        // only on the key string, the pin and the deviceID. The same key fails on device-2 with
        // SCSK_ERROR_PRIVATE_KEY_DEV.
        String key = device("device-1").genUCMkeyPairWithPin("1234").data;
        assertEquals(0, device("device-1").verifyUserPinWithUcmKey(key, "1234").code);
        assertFails("SCSK_ERROR_PRIVATE_KEY_PASSWORD", () -> device("device-1").verifyUserPinWithUcmKey(key, "4321"));
        assertFails("SCSK_ERROR_PRIVATE_KEY_DEV", () -> device("device-2").verifyUserPinWithUcmKey(key, "1234"));
    }

    @Test
    void genSM2csrWithDNMakesSignedRequest() throws Exception {
        csr(deviceWithKey(false).genSM2csrWithDN(DN));
    }

    @Test
    void doSM2signatureWithRawSignsWithTheKey() throws Exception {
        AlderelCryptoDevice device = deviceWithKey(false);
        assertTrue(verifies("SM3withSM2", csr(device.genSM2csrWithDN(DN)), device.doSM2signatureWithRaw(DATA)));
    }

    @Test
    void changeUserPinWithUcmKeyReplacesThePin() throws Exception {
        AlderelCryptoDevice device = device("device-1");
        String key = device.genUCMkeyPairWithPin("1234").data;
        device.verifyUserPinWithUcmKey(key, "1234");
        device.changeUserPinWithUcmKey(key, "1234", "5678");
        // The device passed its check with 1234 before the change, so signing afterwards is
        // expected to fail with SCSK_ERROR_PRIVATE_KEY_PASSWORD. The old pin is also refused, and
        // only 5678 passes.
        assertFails("SCSK_ERROR_PRIVATE_KEY_PASSWORD", () -> device.doSM2signatureWithRaw(DATA));
        assertFails("SCSK_ERROR_PRIVATE_KEY_PASSWORD", () -> device.verifyUserPinWithUcmKey(key, "1234"));
        assertEquals(0, device.verifyUserPinWithUcmKey(key, "5678").code);
    }

    @Test
    void rsaKeyMakesRequestAndSignature() throws Exception {
        AlderelCryptoDevice device = deviceWithKey(true);
        // EnumGmAlgorithmIDSHA256 picks the digest for both the CSR and the signature. The CSR's
        // algorithm OID must therefore be sha256WithRSAEncryption, and the signature must verify
        // as SHA256withRSA.
        JcaPKCS10CertificationRequest csr = csr(device.genRSAcsrWithDN(DN, EnumGmAlgorithmID.EnumGmAlgorithmIDSHA256));
        assertEquals(PKCSObjectIdentifiers.sha256WithRSAEncryption, csr.getSignatureAlgorithm().getAlgorithm());
        assertTrue(verifies("SHA256withRSA", csr,
                device.doRSAsignatureWithRaw(DATA, EnumGmAlgorithmID.EnumGmAlgorithmIDSHA256)));
    }

    @Test
    void envelopeOpensOnlyWithTheCertificatesKey() throws Exception {
        AlderelCryptoDevice device = device("device-1");
        String key = device.genRSAkeyPairWithPin("1234").data;
        device.verifyUserPinWithUcmKey(key, "1234");
        KeyPair ca = keys("RSA");
        // The test CA issues a certificate for the public key taken from the device's own CSR;
        // encodeEnveloperWithCert takes only this DER certificate.
        byte[] cert = issue(DN, csr(device.genRSAcsrWithDN(DN, EnumGmAlgorithmID.EnumGmAlgorithmIDSHA256)).getPublicKey(),
                CA, ca.getPrivate()).getEncoded();
        // The envelope comes back Base64 and is decoded before it is passed in again, and the
        // opened content is Base64 once more.
        byte[] envelope = Base64.getDecoder().decode(device.encodeEnveloperWithCert(DATA, cert).data);
        assertArrayEquals(DATA, Base64.getDecoder().decode(device.decodeEnveloperWithCipher(envelope, key).data));

        // This self-signed CA certificate carries the CA's key, not the device's, so the device
        // key cannot open the envelope made for it.
        byte[] otherCert = issue(CA, ca.getPublic(), CA, ca.getPrivate()).getEncoded();
        byte[] forOther = Base64.getDecoder().decode(device.encodeEnveloperWithCert(DATA, otherCert).data);
        assertFails("SCSK_ERROR_ENVELOPE", () -> device.decodeEnveloperWithCipher(forOther, key));
    }

    @Test
    void setPolicyReturnsFreshResponse() {
        // setPolicy is called on an unlicensed device and is still expected to answer code 0.
        assertEquals(0, new AlderelCryptoDevice().setPolicy("policy").code);
    }
}
