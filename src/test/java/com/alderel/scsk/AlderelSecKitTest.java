/*
 * Checks AlderelSecKit's static helpers against values built or verified independently with
 * BouncyCastle. makeCa runs once and builds an RSA root and a user certificate issued by it; the
 * tests only read these and their keys. Kit outputs that come back as Base64 are decoded with b64
 * before comparison, and failures are matched by error name through Fixtures.assertFails.
 */
package com.alderel.scsk;

import static com.alderel.scsk.Fixtures.BC;
import static com.alderel.scsk.Fixtures.assertFails;
import static com.alderel.scsk.Fixtures.issue;
import static com.alderel.scsk.Fixtures.keys;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AlderelSecKitTest {

    private static final String ROOT = "CN=Test CA,O=Alderel Test,C=CN";
    private static final byte[] DATA = "data to sign".getBytes(StandardCharsets.UTF_8);

    /**
     * Set once by makeCa before any test runs: root is self-signed, and user is issued by root.
     */
    private static KeyPair rootKeys;
    private static X509Certificate root;
    private static KeyPair userKeys;
    private static X509Certificate user;

    @BeforeAll
    static void makeCa() throws Exception {
        rootKeys = keys("RSA");
        root = issue(ROOT, rootKeys.getPublic(), ROOT, rootKeys.getPrivate());
        userKeys = keys("RSA");
        // The user certificate gets a fixed serial and fixed validity so that
        // readsCertificateFields can expect exact serial and notAfter texts.
        user = issue("CN=Alice,O=Example,C=CN", userKeys.getPublic(), ROOT, rootKeys.getPrivate(),
                0xABCDEF, new Date(0), new Date(1893456000000L)); // notAfter 2030-01-01 00:00 UTC
    }

    private static byte[] b64(byte[] text) {
        return Base64.getDecoder().decode(text);
    }

    /**
     * Reads one field of the user certificate and turns the returned bytes into a UTF-8 string.
     */
    private static String detail(EnumCertDetailNo item) throws Exception {
        return new String(AlderelSecKit.certDetailWithCert(user.getEncoded(), item), StandardCharsets.UTF_8);
    }

    @Test
    void convertsBase64ToHexAndBack() throws Exception {
        // Hex output is expected in uppercase, while hex2b64 accepts lowercase input. Text that is
        // not Base64 fails with SCSK_ERROR_PARAM.
        assertEquals("010203FF", new String(AlderelSecKit.b64tohex("AQID/w==")));
        assertEquals("AQID/w==", AlderelSecKit.hex2b64("010203ff".getBytes()));
        assertEquals("YWJjZA==", AlderelSecKit.hex2b64(AlderelSecKit.b64tohex("YWJjZA==")));
        assertFails("SCSK_ERROR_PARAM", () -> AlderelSecKit.b64tohex("not*base64"));
    }

    @Test
    void digestsMatchPublishedVectors() throws Exception {
        byte[] abc = "abc".getBytes(StandardCharsets.US_ASCII);
        // Both expected values are hex digests of the three bytes abc: the first for SHA-256 and
        // the second for SM3.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", Hex.toHexString(
                AlderelSecKit.digestWithRawData(abc, EnumGmAlgorithmID.EnumGmAlgorithmIDSHA256)));
        assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0", Hex.toHexString(
                AlderelSecKit.digestWithRawData(abc, EnumGmAlgorithmID.EnumGmAlgorithmIDSM3)));
    }

    @Test
    void sm4EncryptsAndDecrypts() throws Exception {
        byte[] key = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
        // The same algorithm id 0x00000401 and key must be used for both directions. A 15-byte key
        // fails encryption with SCSK_ERROR_SYN_CRYPT. Decrypting with a different key of the right
        // length is expected to report SCSK_ERROR_P5_PADDING instead.
        byte[] cipher = b64(AlderelSecKit.doSymEncrypt(DATA, 0x00000401, key));
        assertArrayEquals(DATA, b64(AlderelSecKit.doSymDecrypt(cipher, 0x00000401, key)));
        assertFails("SCSK_ERROR_SYN_CRYPT", () -> AlderelSecKit.doSymEncrypt(DATA, 0x00000401, new byte[15]));
        assertFails("SCSK_ERROR_P5_PADDING", () -> AlderelSecKit.doSymDecrypt(cipher, 0x00000401, new byte[16]));
    }

    @Test
    void readsCertificateFields() throws Exception {
        // Subject items read the user's subject name, and issuer items read the root's name. The
        // serial 0xABCDEF is expected as uppercase hex without prefix, and notAfter as UTC digits
        // from year to second plus Z. The subject has no E attribute, so that lookup fails.
        assertEquals("Alice", detail(EnumCertDetailNo.EnumCertDetailNoSubjectCN));
        assertEquals("Alderel Test", detail(EnumCertDetailNo.EnumCertDetailNoIssuerO));
        assertEquals("ABCDEF", detail(EnumCertDetailNo.EnumCertDetailNoSN));
        assertEquals("20300101000000Z", detail(EnumCertDetailNo.EnumCertDetailNoNotAfter));
        assertFails("SCSK_ERROR_GET_CERT_DETAIL", () -> detail(EnumCertDetailNo.EnumCertDetailNoSubjectE));
    }

    @Test
    void readsCertificateExtensionByOid() throws Exception {
        assertArrayEquals(new BasicConstraints(true).getEncoded(),
                b64(AlderelSecKit.certExtensionByOidWithCert(user.getEncoded(), "2.5.29.19")));
        assertFails("SCSK_ERROR_OID_NOT_FOUND",
                () -> AlderelSecKit.certExtensionByOidWithCert(user.getEncoded(), "2.5.29.17"));
    }

    @Test
    void verifiesSignatureWithCertificate() throws Exception {
        Signature signer = Signature.getInstance("SHA256withRSA", BC);
        signer.initSign(userKeys.getPrivate());
        signer.update(DATA);
        byte[] sign = signer.sign();
        // The last argument 4 equals EnumGmAlgorithmIDSHA256's value, which matches the
        // SHA256withRSA signature. Flipping one bit of the data must make verification fail.
        assertEquals(0, AlderelSecKit.verifySignWithCert(user.getEncoded(), DATA, sign, 4));
        byte[] changed = DATA.clone();
        changed[0] ^= 1;
        assertFails("SCSK_ERROR_VERIFY_SIGN", () -> AlderelSecKit.verifySignWithCert(user.getEncoded(), changed, sign, 4));
    }

    @Test
    void verifiesCertificateWithChain() throws Exception {
        // The chain holds only the root certificate, which is self-signed.
        byte[] chain = root.getEncoded();
        assertEquals(0, AlderelSecKit.verifyCertificateWithCertChain(chain, user.getEncoded(),
                EnumCertVerifyMode.EnumCertVerifyModeSign));

        KeyPair otherCa = keys("RSA"); // same name as the root, another key
        // stranger names the root as its issuer but is signed by otherCa's key, so a match on the
        // issuer name alone must not be accepted.
        byte[] stranger = issue("CN=Bob", userKeys.getPublic(), ROOT, otherCa.getPrivate()).getEncoded();
        assertFails("SCSK_ERROR_VERIFY_CERT_CHAIN", () -> AlderelSecKit.verifyCertificateWithCertChain(chain, stranger,
                EnumCertVerifyMode.EnumCertVerifyModeSign));

        // expired ended a day ago. Signature-only mode still accepts it, while signature-and-time
        // mode rejects it with SCSK_ERROR_CERT_EXPIRED.
        byte[] expired = issue("CN=Carol", userKeys.getPublic(), ROOT, rootKeys.getPrivate(), 2,
                Fixtures.daysFromNow(-30), Fixtures.daysFromNow(-1)).getEncoded();
        assertEquals(0, AlderelSecKit.verifyCertificateWithCertChain(chain, expired,
                EnumCertVerifyMode.EnumCertVerifyModeSign));
        assertFails("SCSK_ERROR_CERT_EXPIRED", () -> AlderelSecKit.verifyCertificateWithCertChain(chain, expired,
                EnumCertVerifyMode.EnumCertVerifyModeSignAndTime));
    }

    @Test
    void signsWithHostedKey() throws Exception {
        // For the RSA key, fKeyDoSignature gets the SHA-256 digest rather than the data. The
        // result must still verify over DATA as an ordinary SHA-256 RSA signature.
        byte[] digest = AlderelSecKit.digestWithRawData(DATA, EnumGmAlgorithmID.EnumGmAlgorithmIDSHA256);
        String rsaKey = Base64.getEncoder().encodeToString(userKeys.getPrivate().getEncoded());
        AlderelCryptoDeviceResponse rsa = AlderelSecKit.fKeyDoSignature(digest,
                EnumGmAlgorithmID.EnumGmAlgorithmIDSHA256, rsaKey);
        assertEquals(0, AlderelSecKit.verifySignWithCert(user.getEncoded(), DATA, Base64.getDecoder().decode(rsa.data), 4));

        // For the SM2 key, the raw DATA is passed with the SM3 id and checked with algorithm id 1,
        // EnumGmAlgorithmIDSM3's value. The certificate itself is still signed by the RSA root.
        KeyPair sm2Keys = keys("EC");
        byte[] sm2Cert = issue("CN=Dan", sm2Keys.getPublic(), ROOT, rootKeys.getPrivate()).getEncoded();
        AlderelCryptoDeviceResponse sm2 = AlderelSecKit.fKeyDoSignature(DATA, EnumGmAlgorithmID.EnumGmAlgorithmIDSM3,
                Base64.getEncoder().encodeToString(sm2Keys.getPrivate().getEncoded()));
        assertEquals(0, AlderelSecKit.verifySignWithCert(sm2Cert, DATA, Base64.getDecoder().decode(sm2.data), 1));

        // A prikey value that is not a usable private key is expected to fail with
        // SCSK_ERROR_INVALID_PRIVATE_KEY.
        assertFails("SCSK_ERROR_INVALID_PRIVATE_KEY", () -> AlderelSecKit.fKeyDoSignature(digest,
                EnumGmAlgorithmID.EnumGmAlgorithmIDSHA256, "bm90IGEga2V5"));
    }
}
