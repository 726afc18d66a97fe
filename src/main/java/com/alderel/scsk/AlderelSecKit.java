/*
 * Exposes a native library's digest, symmetric cipher, Base64/hex conversion, certificate query,
 * verification and key-based signing routines as static Java methods. Every String-returning
 * native call is parsed as JSON with an integer "code" and, on success, a "data" string. Each
 * wrapper passes a nonzero code to ScskErrorCase.scskErrorCode and otherwise turns "data" into its
 * return type. The two verification calls get a bare int code instead. fKeyDoSignature builds a
 * JSON request and sends it through priScskCCi.
 */
package com.alderel.scsk;

import java.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电子签章数据加解密扩展类。工具类准备
 *
 */
public class AlderelSecKit {
    static {
         // Runs once when the class is initialized, before any native method can be called; if the
         // library is not found, System.loadLibrary throws UnsatisfiedLinkError and the class
         // cannot be used.
         System.loadLibrary("scsk_android");
     }

    // native 方法

    private static native String prib64tohex(String b64Data);

    private static native String prihex2b64(byte[] hexData);

    private static native String priGetInfoWithCertByOID(byte[] cert, String oid);

    private static native String priSCSK_C_GetCertInfoWithItemNo(byte[] cert, int itemNo);

    private static native String priDoSymEncrypt(byte[] data, int algid, byte[] symkey);

    private static native String priDoSymDecrypt(byte[] data, int algid, byte[] symkey);

    private static native String priDigestMessage(byte[] data, int algid);

    private static native int priSCSK_C_VerifyRsaSignWithCert(byte[] cert,
                                                              byte[] data,
                                                              byte[] sign,
                                                              int algid);

    private static native int priSCSK_C_VerifyCertWithCertChain(byte[] CertChain, byte[] bCert, int config);

    /**
     * Takes a whole request as a JSON string rather than typed arguments; the request's "type"
     * field selects the operation, as fKeyDoSignature does.
     */
    private static native String priScskCCi(String json);

    /**
     * Field names for request JSON sent to priScskCCi; they are protected so that subclasses and
     * classes in the same package can build requests with identical keys.
     */
    protected static final String K_UCM_JSON_DEVICEID = "deviceID";
    protected static final String K_UCM_JSON_PIN = "pin";
    protected static final String K_UCM_JSON_NEWPIN = "newPin";
    protected static final String K_UCM_JSON_MODLEN = "modlen";
    protected static final String K_UCM_JSON_SIGNMETHODID = "signMethodID";
    protected static final String K_UCM_JSON_PRIKEYINFO = "prikeyinfo";
    protected static final String K_UCM_JSON_PRIKEY = "prikey";
    protected static final String K_UCM_JSON_RAW = "raw";
    protected static final String K_UCM_JSON_CERT = "cert";
    protected static final String K_UCM_JSON_DN = "dn";
    protected static final String K_UCM_JSON_URL = "url";
    protected static final String K_UCM_JSON_KEYPAIR = "keypair";
    protected static final String K_UCM_JSON_CONTAINERID = "containerID";
    protected static final String K_UCM_JSON_WRAPPERTYPE = "wrapperType";
    protected static final String K_UCM_JSON_ASYMID = "asymid";

    /**
     * "type" goes into a request, while "code" and "data" are read back from the response JSON.
     */
    protected static final String K_C_CI_JSON_TYPE = "type";
    protected static final String K_C_CI_JSON_CODE = "code";
    protected static final String K_C_CI_JSON_DATA = "data";

    /**
     * 将 base64 字串转成 HEX 字节串。
     *
     * @param raw base64 字串数据流
     * @return 解码后的字节
     */
    public static byte[] b64tohex(String raw) throws JSONException, ScskResultException {
        // The raw string goes to native code unchanged, and no Base64 decoding happens in Java.
        String jsonOut = prib64tohex(raw);
        JSONObject object = new JSONObject(jsonOut);
        int retcode = object.getInt("code");
        if (retcode != 0) {
            ScskErrorCase.scskErrorCode(retcode);
            // Reached only if scskErrorCode returns without throwing, so callers must handle a
            // null result.
            return null;
        } else {
            String sData = object.getString("data");
            // Returns the characters of "data" encoded with the platform default charset, not a
            // further decoding of them; a "data" of "3031" yields the four bytes 0x33 0x30 0x33
            // 0x31.
            byte[] bOut = sData.getBytes();
            return bOut;
        }
    }

    /**
     * 生成数据摘要
     *
     * @param raw   原文数据
     * @param algid 请求的算法标识
     * @return 摘要数据
     */
    public static byte[] digestWithRawData(byte[] raw, EnumGmAlgorithmID algid) throws JSONException, ScskResultException {
        // The enum is reduced to its int value with getValue before crossing into native code.
        String sOut = priDigestMessage(raw, algid.getValue());
        JSONObject object = new JSONObject(sOut);
        int retcode = object.getInt("code");
        if (retcode != 0) {
            ScskErrorCase.scskErrorCode(retcode);
            return null;
        } else {
            // Unlike the other byte[] wrappers, this one Base64-decodes "data", so the caller gets
            // binary digest bytes rather than text bytes.
            byte[] sData = Base64.getDecoder().decode(object.getString("data"));
            return sData;
        }
    }

    /**
     * 数据对称解密
     *
     * @param raw    待解密原文
     * @param algid  对称加密算法标识
     * @param symkey 对称密钥
     * @return 解密后数据
     */
    public static byte[] doSymDecrypt(byte[] raw, int algid, byte[] symkey) throws JSONException, ScskResultException {
        // Takes algid as a plain int, not an enum, and passes raw and symkey to native code
        // without any Java-side encoding.
        String sOut = priDoSymDecrypt(raw, algid, symkey);
        JSONObject object = new JSONObject(sOut);
        int retcode = object.getInt("code");
        if (retcode != 0) {
            ScskErrorCase.scskErrorCode(retcode);
            return null;
        } else {
            // The result is the bytes of the "data" text, with no Base64 decoding in Java.
            byte[] sData = object.getString("data").getBytes();
            return sData;
        }
    }

    /**
     * 数据对称加密
     *
     * @param raw    原文数据
     * @param algid  对称加密算法标识
     * @param symkey 对称密钥
     * @return 加密后数据
     */
    public static byte[] doSymEncrypt(byte[] raw, int algid, byte[] symkey) throws JSONException, ScskResultException {
        // Mirrors doSymDecrypt: the same int algid, the same JSON handling, and the same null
        // return when the error handler does not throw.
        String sOut = priDoSymEncrypt(raw, algid, symkey);
        JSONObject object = new JSONObject(sOut);
        int retcode = object.getInt("code");
        if (retcode != 0) {
            ScskErrorCase.scskErrorCode(retcode);
            return null;
        } else {
            byte[] sData = object.getString("data").getBytes();
            return sData;
        }
    }

    /**
     * 获取证书的属性值
     *
     * @param Cert   证书数据
     * @param itemNo 参考宏 EnumCertDetailNo 对应值
     * @return 获取的数据流
     */
    public static byte[] certDetailWithCert(byte[] Cert, EnumCertDetailNo itemNo) throws JSONException, ScskResultException {
        // itemNo selects which certificate attribute the native call extracts, by way of its int
        // value.
        String sOut = priSCSK_C_GetCertInfoWithItemNo(Cert,  itemNo.getValue());
        JSONObject object = new JSONObject(sOut);
        int retcode = object.getInt("code");
        if (retcode != 0) {
            ScskErrorCase.scskErrorCode(retcode);
            return null;
        } else {
            byte[] sData = object.getString("data").getBytes();
            return sData;
        }
    }

    /**
     * 获取证书中的某个扩展域值
     *
     * @param Cert 证书数据
     * @param oid  扩展域OID
     * @return 获取的数据流(注：需要自己转)
     */
    public static byte[] certExtensionByOidWithCert(byte[] Cert, String oid) throws JSONException, ScskResultException {
        // The OID is passed as text, and the matching extension value comes back as the bytes of
        // the "data" string.
        String sOut = priGetInfoWithCertByOID(Cert, oid);
        JSONObject object = new JSONObject(sOut);
        int retcode = object.getInt("code");
        if (retcode != 0) {
            ScskErrorCase.scskErrorCode(retcode);
            return null;
        } else {
            byte[] sData = object.getString("data").getBytes();
            return sData;
        }
    }

    /**
     * 将 HEX 字节流转成 base64 字符串。
     *
     * @param raw 原始字节流
     * @return 转换后的 base64 字串
     */
    public static String hex2b64(byte[] raw) throws JSONException, ScskResultException {
        String sOut = prihex2b64(raw);
        JSONObject object = new JSONObject(sOut);
        int retcode = object.getInt("code");
        if (retcode != 0) {
            ScskErrorCase.scskErrorCode(retcode);
            return null;
        } else {
            // Returns the "data" text directly, with no byte conversion.
            String sData = object.getString("data");
            return sData;
        }
    }

    /**
     * 验证证书有效性
     *
     * @param CertChain 证书链
     * @param bCert     待验证的证书
     * @param cfg       验证配置,参考 EnumCertVerifyMode
     * @return 0 为成功
     */
    public static int verifyCertificateWithCertChain(byte[] CertChain, byte[] bCert, EnumCertVerifyMode cfg) throws ScskResultException {
        // The enum is converted to the int that native code expects for its verification settings.
        int config = cfg.getValue();
        int retcode = priSCSK_C_VerifyCertWithCertChain(CertChain, bCert, config);
        if (retcode != 0) {
            ScskErrorCase.scskErrorCode(retcode);
        }
        // The code is returned even when nonzero, so a caller still sees the failure code if
        // scskErrorCode returns normally; 0 means success.
        return retcode;
    }

    /**
     * 验证证书原文签名
     *
     * @param Cert  证书
     * @param bData 原文
     * @param bSign 签名
     * @param algid 算法标识
     * @return 0 为成功
     */
    public static int verifySignWithCert(byte[] Cert, byte[] bData, byte[] bSign, int algid) throws ScskResultException {
        // algid is forwarded unchanged; no JSON is involved, and the int result is the status
        // itself.
        int retcode = priSCSK_C_VerifyRsaSignWithCert(Cert, bData, bSign, algid);
        if (retcode != 0) {
            ScskErrorCase.scskErrorCode(retcode);
        }
        return retcode;
    }

    /**
     * 密钥形式签名-- Key 托管 --PRI
     *
     * @param raw         摘要
     * @param algorithmID 对应摘要类型
     * @param fKey        key 托管
     * @return 签名结果，code 为 0 时 data 为签名数据
     * @throws ScskResultException
     */
    public static AlderelCryptoDeviceResponse fKeyDoSignature(byte[] raw,
                                                            EnumGmAlgorithmID algorithmID,
                                                            String fKey) throws ScskResultException, JSONException {
        // A new response object is filled in below; data is set only when the native code reports
        // success.
        AlderelCryptoDeviceResponse response = new AlderelCryptoDeviceResponse();

        // 算法标识为 2 或 4 时使用 RSA，否则 asymid 与 signMethodID 保持为 0
        int asymid = 0;
        int signMethodID = 0;

        if (algorithmID.getValue() == 2
                || algorithmID.getValue() == 4) {
            // Both RSA values share asymid 1 and differ only in signMethodID; for example, value 4
            // sends asymid 1 and signMethodID 0x00010004.
            asymid = 1;
            if (algorithmID.getValue() == 2) {
                signMethodID = 0x00010002;
            } else {
                signMethodID = 0x00010004;
            }
        }

        //构建Json
        JSONObject inJson = new JSONObject();
        // type and wrapperType are fixed for every call, and raw is Base64-encoded so that binary
        // digest bytes can travel inside a JSON string.
        inJson.put(K_C_CI_JSON_TYPE, 701);
        inJson.put(K_UCM_JSON_RAW, Base64.getEncoder().encodeToString(raw));
        inJson.put(K_UCM_JSON_PRIKEY, fKey);
        inJson.put(K_UCM_JSON_ASYMID, asymid);
        inJson.put(K_UCM_JSON_WRAPPERTYPE, 1);
        inJson.put(K_UCM_JSON_SIGNMETHODID, signMethodID);
        String outJson = priScskCCi(inJson.toString());
        // The code is stored before the error handler runs, so if scskErrorCode returns, the
        // caller receives a response with a nonzero code and data left as constructed.
        response.code = new JSONObject(outJson).getInt(K_C_CI_JSON_CODE);
        if (response.code != 0) {
            ScskErrorCase.scskErrorCode(response.code);
        } else {
            // The output JSON is parsed a second time here to read the signature string, which is
            // stored as text and not decoded.
            response.data = new JSONObject(outJson).getString(K_C_CI_JSON_DATA);
        }
        return response;
    }
}
