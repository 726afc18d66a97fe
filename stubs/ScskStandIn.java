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
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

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
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;
import org.json.JSONObject;

public final class ScskStandIn {

    /** The version that priGetSDKVesion reports. */
    static final int VERSION = 100;

    // the ScskErrorCase codes that the stand-in answers with
    static final int SCSK_ERROR_SIGN = -2113404916;
    static final int SCSK_ERROR_VERIFY_SIGN = -2113404915;
    static final int SCSK_ERROR_DIGEST = -2113404914;
    static final int SCSK_ERROR_INVALID_CERT = -2113404913;
    static final int SCSK_ERROR_CERT_EXPIRED = -2113404910;
    static final int SCSK_ERROR_INVALID_CERT_CHAIN = -2113404908;
    static final int SCSK_ERROR_VERIFY_CERT_CHAIN = -2113404907;
    static final int SCSK_ERROR_SYN_CRYPT = -2113404897;
    static final int SCSK_ERROR_GET_CERT_DETAIL = -2113404895;
    static final int SCSK_ERROR_GET_CERT_EXTENSION = -2113404893;
    static final int SCSK_ERROR_INVALID_PRIVATE_KEY = -2113404888;
    static final int SCSK_ERROR_INVALID_OID = -2113404882;
    static final int SCSK_ERROR_OID_NOT_FOUND = -2113404877;
    static final int SCSK_ERROR_NOT_SUPPORTED = -2113404838;
    static final int SCSK_ERROR_PARAM = -2113404837;
    static final int SCSK_ERROR_P5_PADDING = -2113404833;

    /** SGD_SM4_ECB, the one symmetric algorithm served. */
    static final int SGD_SM4_ECB = 0x00000401;

    /** The certificate name attributes of EnumCertDetailNo, in its order. */
    private static final ASN1ObjectIdentifier[] NAME_ITEMS = {
            BCStyle.C, BCStyle.O, BCStyle.OU, BCStyle.ST, BCStyle.CN, BCStyle.L, BCStyle.E };

    private static final Provider BC = new BouncyCastleProvider();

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
            for (X509Certificate c : config == 2 ? path : new ArrayList<X509Certificate>()) {
                try {
                    c.checkValidity();
                } catch (CertificateException e) {
                    throw new Fail(SCSK_ERROR_CERT_EXPIRED);
                }
            }
            return "";
        });
    }

    /** Serves the priScskCCi natives of both AlderelSecKit and AlderelCryptoDevice. */
    public static String priScskCCi(String json) {
        return answer(SCSK_ERROR_PARAM, () -> {
            JSONObject in = new JSONObject(json);
            switch (in.getInt("type")) {
            case 701:
                return hostedKeySignature(in);
            default:
                throw new Fail(SCSK_ERROR_NOT_SUPPORTED);
            }
        });
    }

    /** Type 701: signs the digest in raw (RSA) or the bytes of raw (SM2) with the key in prikey. */
    private static String hostedKeySignature(JSONObject in) throws Exception {
        byte[] raw = Base64.getDecoder().decode(in.getString("raw"));
        if (in.getInt("asymid") != 1) {
            return b64(sign(privateKey(in.getString("prikey"), "EC"), false, 1, raw));
        }
        PrivateKey key = privateKey(in.getString("prikey"), "RSA");
        int digest = in.getInt("signMethodID") & 0xFFFF;
        signatureName(key, true, digest);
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

    private static String time(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static String b64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }
}
