/*
 * Stand-in for the vendor's native library scsk_android, which cannot be had. The JNI shim
 * stubs/scsk_android.c hands each native method of AlderelSecKit and AlderelCryptoDevice to the
 * static method of the same name here, which does the work with BouncyCastle. It contacts no server
 * and throws nothing into JNI: every String reply is JSON {"code": <int>, "data": <string>}, code 0
 * for success, otherwise a value of ScskErrorCase. The calls are specified in
 * ../shared/scsk-native.md.
 */
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAKeyGenParameterSpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.bouncycastle.util.encoders.Hex;
import org.json.JSONObject;

public final class ScskStandIn {

    /** The version that priGetSDKVesion reports. */
    static final int VERSION = 100;

    // the ScskErrorCase codes that the stand-in answers with
    static final int SCSK_ERROR_PRIVATE_KEY_DEV = -2113404926;
    static final int SCSK_ERROR_PRIVATE_KEY_PASSWORD = -2113404925;
    static final int SCSK_ERROR_VERIFY_SIGN = -2113404915;
    static final int SCSK_ERROR_DIGEST = -2113404914;
    static final int SCSK_ERROR_INVALID_CERT = -2113404913;
    static final int SCSK_ERROR_ENVELOPE = -2113404912;
    static final int SCSK_ERROR_CERT_EXPIRED = -2113404910;
    static final int SCSK_ERROR_INVALID_CERT_CHAIN = -2113404908;
    static final int SCSK_ERROR_VERIFY_CERT_CHAIN = -2113404907;
    static final int SCSK_ERROR_SYN_CRYPT = -2113404897;
    static final int SCSK_ERROR_GET_CERT_DETAIL = -2113404895;
    static final int SCSK_ERROR_GET_CERT_EXTENSION = -2113404893;
    static final int SCSK_ERROR_INVALID_PRIVATE_KEY = -2113404888;
    static final int SCSK_ERROR_INVALID_OID = -2113404882;
    static final int SCSK_ERROR_OID_NOT_FOUND = -2113404877;
    static final int SCSK_ERROR_PRIVATE_KEY_PASSWORD_LEN = -2113404873;
    static final int SCSK_ERROR_NOT_SUPPORTED = -2113404838;
    static final int SCSK_ERROR_PARAM = -2113404837;
    static final int SCSK_ERROR_P5_PADDING = -2113404833;

    /** SGD_SM4_ECB, the one symmetric algorithm served. */
    static final int SGD_SM4_ECB = 0x00000401;

    /** The certificate name attributes of EnumCertDetailNo, in its order. */
    private static final ASN1ObjectIdentifier[] NAME_ITEMS = {
            BCStyle.C, BCStyle.O, BCStyle.OU, BCStyle.ST, BCStyle.CN, BCStyle.L, BCStyle.E };

    private static final Provider BC = new BouncyCastleProvider();

    /** The device's keys for the life of the process, by keypair (Base64 PKCS#8 private key). */
    private static final Map<String, StoredKey> KEYS = new ConcurrentHashMap<>();

    /** A key made by type 600 or 606, with the deviceID and pin it was made with. */
    private static final class StoredKey {
        final KeyPair keys;
        final String deviceID;
        volatile String pin;

        StoredKey(KeyPair keys, String deviceID, String pin) {
            this.keys = keys;
            this.deviceID = deviceID;
            this.pin = pin;
        }
    }

    private ScskStandIn() {
    }

    /** A failure that is answered with one of ScskErrorCase's codes. */
    private static final class Fail extends Exception {
        final int code;

        Fail(int code) {
            super(null, null, false, false);
            this.code = code;
        }
    }

    private interface Work {
        String run() throws Exception;
    }

    /** Runs work: 0, the code it failed with, or failCode for any other exception. */
    private static int code(int failCode, Work work) {
        try {
            work.run();
            return 0;
        } catch (Fail f) {
            return f.code;
        } catch (Exception e) {
            return failCode;
        }
    }

    /** Runs work and replies with its result, or with the code it failed with (as code()). */
    private static String answer(int failCode, Work work) {
        String[] data = { "" };
        int code = code(failCode, () -> data[0] = work.run());
        return new JSONObject().put("code", code).put("data", code == 0 ? data[0] : "").toString();
    }

    public static int priGetSDKVesion() {
        return VERSION;
    }

    public static String prib64tohex(String b64Data) {
        return answer(SCSK_ERROR_PARAM, () -> Hex.toHexString(Base64.getDecoder().decode(b64Data)).toUpperCase());
    }

    public static String prihex2b64(byte[] hexData) {
        return answer(SCSK_ERROR_PARAM, () -> {
            String hex = new String(hexData, StandardCharsets.US_ASCII);
            if (!hex.matches("([0-9A-Fa-f]{2})*")) {
                throw new Fail(SCSK_ERROR_PARAM);
            }
            return b64(Hex.decode(hex));
        });
    }

    public static String priDigestMessage(byte[] data, int algid) {
        return answer(SCSK_ERROR_DIGEST, () -> b64(MessageDigest.getInstance(digestName(algid), BC).digest(data)));
    }

    public static String priDoSymEncrypt(byte[] data, int algid, byte[] symkey) {
        return answer(SCSK_ERROR_SYN_CRYPT, () -> b64(sm4(Cipher.ENCRYPT_MODE, algid, symkey).doFinal(data)));
    }

    public static String priDoSymDecrypt(byte[] data, int algid, byte[] symkey) {
        return answer(SCSK_ERROR_SYN_CRYPT, () -> {
            Cipher cipher = sm4(Cipher.DECRYPT_MODE, algid, symkey);
            try {
                return b64(cipher.doFinal(data));
            } catch (BadPaddingException e) {
                throw new Fail(SCSK_ERROR_P5_PADDING);
            }
        });
    }

    public static String priSCSK_C_GetCertInfoWithItemNo(byte[] cert, int itemNo) {
        return answer(SCSK_ERROR_GET_CERT_DETAIL, () -> {
            X509Certificate c = certificate(cert);
            switch (itemNo) {
            case 1:
                return Integer.toString(c.getVersion());
            case 2:
                return c.getSerialNumber().toString(16).toUpperCase();
            case 3:
                return c.getSigAlgName();
            case 11:
                return time(c.getNotBefore());
            case 12:
                return time(c.getNotAfter());
            }
            if (itemNo < 4 || itemNo > 19) {
                throw new Fail(SCSK_ERROR_PARAM);
            }
            X500Name name = X500Name.getInstance(itemNo < 11
                    ? c.getIssuerX500Principal().getEncoded() : c.getSubjectX500Principal().getEncoded());
            ASN1ObjectIdentifier type = NAME_ITEMS[itemNo < 11 ? itemNo - 4 : itemNo - 13];
            for (RDN rdn : name.getRDNs(type)) {
                for (AttributeTypeAndValue value : rdn.getTypesAndValues()) {
                    if (value.getType().equals(type)) {
                        return ((ASN1String) value.getValue()).getString();
                    }
                }
            }
            throw new Fail(SCSK_ERROR_GET_CERT_DETAIL);
        });
    }

    public static String priGetInfoWithCertByOID(byte[] cert, String oid) {
        return answer(SCSK_ERROR_GET_CERT_EXTENSION, () -> {
            X509Certificate c = certificate(cert);
            if (oid == null || !oid.matches("\\d+(\\.\\d+)+")) {
                throw new Fail(SCSK_ERROR_INVALID_OID);
            }
            byte[] value = c.getExtensionValue(oid);
            if (value == null) {
                throw new Fail(SCSK_ERROR_OID_NOT_FOUND);
            }
            return b64(ASN1OctetString.getInstance(value).getOctets());
        });
    }

    public static int priSCSK_C_VerifyRsaSignWithCert(byte[] cert, byte[] data, byte[] sign, int algid) {
        return code(SCSK_ERROR_VERIFY_SIGN, () -> {
            PublicKey key = certificate(cert).getPublicKey();
            Signature verifier = Signature.getInstance(signatureName(key, isRsa(key), algid & 0xFFFF), BC);
            verifier.initVerify(key);
            verifier.update(data);
            if (!verifier.verify(sign)) {
                throw new Fail(SCSK_ERROR_VERIFY_SIGN);
            }
            return "";
        });
    }

    /**
     * Walks from cert to the chain certificate that signed it, and on, until a chain certificate
     * that signed itself.
     */
    public static int priSCSK_C_VerifyCertWithCertChain(byte[] certChain, byte[] cert, int config) {
        return code(SCSK_ERROR_VERIFY_CERT_CHAIN, () -> {
            List<X509Certificate> chain = certificates(certChain, SCSK_ERROR_INVALID_CERT_CHAIN);
            X509Certificate current = certificate(cert);
            if (config != 1 && config != 2) {
                throw new Fail(SCSK_ERROR_PARAM);
            }
            List<X509Certificate> path = new ArrayList<>();
            path.add(current);
            X509Certificate issuer;
            while ((issuer = issuerIn(chain, current)) != current) {
                if (issuer == null || path.size() > chain.size()) {
                    throw new Fail(SCSK_ERROR_VERIFY_CERT_CHAIN);
                }
                path.add(current = issuer);
            }
            if (config == 2) {
                for (X509Certificate c : path) {
                    try {
                        c.checkValidity();
                    } catch (CertificateException e) {
                        throw new Fail(SCSK_ERROR_CERT_EXPIRED);
                    }
                }
            }
            return "";
        });
    }

    /**
     * Serves the priScskCCi natives of both AlderelSecKit and AlderelCryptoDevice. Every type but
     * 302 and 701 is checked first: deviceID set, then the key in prikey with its device and pin.
     */
    public static String priScskCCi(String json) {
        return answer(SCSK_ERROR_PARAM, () -> {
            JSONObject in = new JSONObject(json);
            int type = in.getInt("type");
            if (type == 701) {
                return hostedKeySignature(in);
            } else if (type == 302) {
                return envelope(in);
            }
            if (in.optString("deviceID").isEmpty()) {
                throw new Fail(SCSK_ERROR_PARAM);
            }
            StoredKey key = in.has("prikey") && in.has("pin") ? storedKey(in) : null;
            switch (type) {
            case 600:
                return newKey(in, "EC", new ECGenParameterSpec("sm2p256v1"));
            case 606:
                return newKey(in, "RSA", new RSAKeyGenParameterSpec(in.getInt("modlen"), RSAKeyGenParameterSpec.F4));
            case 605:
                return "";
            case 609:
                key.pin = newPin(in.optString("newPin"));
                return "";
            case 602:
                return csr(in, key, false, 1);
            case 608:
                return csr(in, key, true, in.getInt("signMethodID"));
            case 601:
                return b64(sign(key.keys.getPrivate(), false, 1, raw(in)));
            case 607:
                return b64(sign(key.keys.getPrivate(), true, in.getInt("signMethodID"), raw(in)));
            case 603:
                return openEnvelope(in);
            default:
                throw new Fail(SCSK_ERROR_NOT_SUPPORTED);
            }
        });
    }

    /** The stored key in prikey, if it was made for deviceID with pin. */
    private static StoredKey storedKey(JSONObject in) throws Fail {
        StoredKey key = KEYS.get(in.getString("prikey"));
        if (key == null) {
            throw new Fail(SCSK_ERROR_INVALID_PRIVATE_KEY);
        } else if (!key.deviceID.equals(in.getString("deviceID"))) {
            throw new Fail(SCSK_ERROR_PRIVATE_KEY_DEV);
        } else if (!key.pin.equals(in.getString("pin"))) {
            throw new Fail(SCSK_ERROR_PRIVATE_KEY_PASSWORD);
        }
        return key;
    }

    private static String newPin(String pin) throws Fail {
        if (pin.isEmpty()) {
            throw new Fail(SCSK_ERROR_PRIVATE_KEY_PASSWORD_LEN);
        }
        return pin;
    }

    /** Types 600 and 606: a new key, stored with deviceID and pin. */
    private static String newKey(JSONObject in, String algorithm, AlgorithmParameterSpec spec) throws Exception {
        String pin = newPin(in.optString("pin"));
        KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm, BC);
        generator.initialize(spec);
        KeyPair keys = generator.generateKeyPair();
        String keypair = b64(keys.getPrivate().getEncoded());
        KEYS.put(keypair, new StoredKey(keys, in.getString("deviceID"), pin));
        return new JSONObject().put("keypair", keypair).put("containerID", UUID.randomUUID().toString()).toString();
    }

    /** Types 602 and 608: a PKCS#10 request for dn, signed with the key. */
    private static String csr(JSONObject in, StoredKey key, boolean rsa, int digest) throws Exception {
        String signatureName = signatureName(key.keys.getPrivate(), rsa, digest);
        String dn = in.optString("dn");
        if (dn.isEmpty()) {
            throw new Fail(SCSK_ERROR_PARAM);
        }
        // an unparsable dn throws, and priScskCCi answers SCSK_ERROR_PARAM
        return b64(new JcaPKCS10CertificationRequestBuilder(new X500Name(dn), key.keys.getPublic())
                .build(new JcaContentSignerBuilder(signatureName).setProvider(BC).build(key.keys.getPrivate()))
                .getEncoded());
    }

    /** Type 302: CMS EnvelopedData of raw for the RSA key of cert. */
    private static String envelope(JSONObject in) throws Exception {
        X509Certificate cert = certificate(Base64.getDecoder().decode(in.getString("cert")));
        if (!isRsa(cert.getPublicKey())) {
            throw new Fail(SCSK_ERROR_NOT_SUPPORTED);
        }
        CMSEnvelopedDataGenerator generator = new CMSEnvelopedDataGenerator();
        generator.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(cert).setProvider(BC));
        return b64(generator.generate(new CMSProcessableByteArray(raw(in)),
                new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES128_CBC).setProvider(BC).build()).getEncoded());
    }

    /** Type 603: opens the EnvelopedData in raw with the RSA key in prikeyinfo. */
    private static String openEnvelope(JSONObject in) throws Exception {
        PrivateKey key = privateKey(in.getString("prikeyinfo"), "RSA");
        try {
            for (RecipientInformation recipient : new CMSEnvelopedData(raw(in)).getRecipientInfos()) {
                try {
                    return b64(recipient.getContent(new JceKeyTransEnvelopedRecipient(key).setProvider(BC)));
                } catch (Exception e) {
                    // for another key
                }
            }
        } catch (Exception e) {
            // not an envelope
        }
        throw new Fail(SCSK_ERROR_ENVELOPE);
    }

    /** Type 701: signs the digest in raw (RSA) or the bytes of raw (SM2) with the key in prikey. */
    private static String hostedKeySignature(JSONObject in) throws Exception {
        byte[] raw = raw(in);
        if (in.getInt("asymid") != 1) {
            return b64(sign(privateKey(in.getString("prikey"), "EC"), false, 1, raw));
        }
        PrivateKey key = privateKey(in.getString("prikey"), "RSA");
        int digest = in.getInt("signMethodID") & 0xFFFF;
        signatureName(key, true, digest); // fails unless digest is 2 or 4 (SHA-1, SHA-256)
        if (raw.length != MessageDigest.getInstance(digestName(digest), BC).getDigestLength()) {
            throw new Fail(SCSK_ERROR_PARAM);
        }
        ASN1ObjectIdentifier oid = digest == 2 ? OIWObjectIdentifiers.idSHA1 : NISTObjectIdentifiers.id_sha256;
        Signature signer = Signature.getInstance("NONEwithRSA", BC);
        signer.initSign(key);
        signer.update(new DigestInfo(new AlgorithmIdentifier(oid, DERNull.INSTANCE), raw).getEncoded());
        return b64(signer.sign());
    }

    private static byte[] sign(PrivateKey key, boolean rsa, int digest, byte[] data) throws Exception {
        Signature signer = Signature.getInstance(signatureName(key, rsa, digest), BC);
        signer.initSign(key);
        signer.update(data);
        return signer.sign();
    }

    /** EnumGmAlgorithmID value to digest name. */
    private static String digestName(int algid) throws Fail {
        switch (algid) {
        case 1:
            return "SM3";
        case 2:
            return "SHA1";
        case 4:
            return "SHA256";
        default:
            throw new Fail(SCSK_ERROR_NOT_SUPPORTED);
        }
    }

    /** SM3withSM2 for an SM2 key, SHA1withRSA or SHA256withRSA for an RSA key; other pairings fail. */
    private static String signatureName(Key key, boolean rsa, int digest) throws Fail {
        if (isRsa(key) != rsa || rsa == (digest == 1)) {
            throw new Fail(SCSK_ERROR_NOT_SUPPORTED);
        }
        return digestName(digest) + (rsa ? "withRSA" : "withSM2");
    }

    private static boolean isRsa(Key key) {
        return key.getAlgorithm().equals("RSA");
    }

    private static Cipher sm4(int mode, int algid, byte[] symkey) throws Exception {
        if (algid != SGD_SM4_ECB) {
            throw new Fail(SCSK_ERROR_NOT_SUPPORTED);
        }
        if (symkey == null || symkey.length != 16) {
            throw new Fail(SCSK_ERROR_SYN_CRYPT);
        }
        Cipher cipher = Cipher.getInstance("SM4/ECB/PKCS5Padding", BC);
        cipher.init(mode, new SecretKeySpec(symkey, "SM4"));
        return cipher;
    }

    /** The chain certificate named as cert's issuer whose key verifies cert's signature, or null. */
    private static X509Certificate issuerIn(List<X509Certificate> chain, X509Certificate cert) {
        for (X509Certificate candidate : chain) {
            if (candidate.getSubjectX500Principal().equals(cert.getIssuerX500Principal())) {
                try {
                    cert.verify(candidate.getPublicKey(), BC);
                    return candidate;
                } catch (GeneralSecurityException e) {
                    // signed by another key of the same name
                }
            }
        }
        return null;
    }

    /** Parses one or more certificates, DER or PEM; none parsed fails with failCode. */
    private static List<X509Certificate> certificates(byte[] bytes, int failCode) throws Fail {
        List<X509Certificate> certs = new ArrayList<>();
        try {
            for (Certificate c : CertificateFactory.getInstance("X.509", BC)
                    .generateCertificates(new ByteArrayInputStream(bytes))) {
                certs.add((X509Certificate) c);
            }
        } catch (Exception e) {
            certs.clear();
        }
        if (certs.isEmpty()) {
            throw new Fail(failCode);
        }
        return certs;
    }

    private static X509Certificate certificate(byte[] bytes) throws Fail {
        return certificates(bytes, SCSK_ERROR_INVALID_CERT).get(0);
    }

    /** A Base64 PKCS#8 private key of the given algorithm ("RSA" or "EC"). */
    private static PrivateKey privateKey(String pkcs8, String algorithm) throws Fail {
        try {
            return KeyFactory.getInstance(algorithm, BC).generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pkcs8)));
        } catch (Exception e) {
            throw new Fail(SCSK_ERROR_INVALID_PRIVATE_KEY);
        }
    }

    private static byte[] raw(JSONObject in) {
        return Base64.getDecoder().decode(in.getString("raw"));
    }

    private static String time(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static String b64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }
}
