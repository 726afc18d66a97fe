/*
 * Stand-in for the vendor's native library scsk_android, which cannot be had. The JNI shim
 * stubs/scsk_android.c hands each native method of AlderelSecKit and AlderelCryptoDevice to the
 * static method of the same name here. It contacts no server and throws nothing into JNI: every
 * String reply is JSON {"code": <int>, "data": <string>}, code 0 for success, otherwise a value of
 * ScskErrorCase. The calls are specified in ../shared/scsk-native.md.
 */
import org.json.JSONObject;

public final class ScskStandIn {

    /** The version that priGetSDKVesion reports. */
    static final int VERSION = 100;

    static final int SCSK_ERROR_NOT_SUPPORTED = -2113404838;

    private ScskStandIn() {
    }

    public static int priGetSDKVesion() {
        return VERSION;
    }

    public static String prib64tohex(String b64Data) {
        return reply(SCSK_ERROR_NOT_SUPPORTED, "");
    }

    public static String prihex2b64(byte[] hexData) {
        return reply(SCSK_ERROR_NOT_SUPPORTED, "");
    }

    public static String priGetInfoWithCertByOID(byte[] cert, String oid) {
        return reply(SCSK_ERROR_NOT_SUPPORTED, "");
    }

    public static String priSCSK_C_GetCertInfoWithItemNo(byte[] cert, int itemNo) {
        return reply(SCSK_ERROR_NOT_SUPPORTED, "");
    }

    public static String priDoSymEncrypt(byte[] data, int algid, byte[] symkey) {
        return reply(SCSK_ERROR_NOT_SUPPORTED, "");
    }

    public static String priDoSymDecrypt(byte[] data, int algid, byte[] symkey) {
        return reply(SCSK_ERROR_NOT_SUPPORTED, "");
    }

    public static String priDigestMessage(byte[] data, int algid) {
        return reply(SCSK_ERROR_NOT_SUPPORTED, "");
    }

    public static int priSCSK_C_VerifyRsaSignWithCert(byte[] cert, byte[] data, byte[] sign, int algid) {
        return SCSK_ERROR_NOT_SUPPORTED;
    }

    public static int priSCSK_C_VerifyCertWithCertChain(byte[] certChain, byte[] cert, int config) {
        return SCSK_ERROR_NOT_SUPPORTED;
    }

    /** Serves the priScskCCi natives of both AlderelSecKit and AlderelCryptoDevice. */
    public static String priScskCCi(String json) {
        return reply(SCSK_ERROR_NOT_SUPPORTED, "");
    }

    private static String reply(int code, String data) {
        return new JSONObject().put("code", code).put("data", data).toString();
    }
}
