/*
 * Stand-in for the vendor's native library scsk_android, which cannot be had: a JNI shim that hands
 * each native method of AlderelSecKit and AlderelCryptoDevice to the static method of the same name
 * in ScskStandIn (stubs/ScskStandIn.java), which does the work, and hands its result back.
 */
#include <jni.h>

/* Finds ScskStandIn.name; when it can't, the pending exception is thrown on return to Java. */
#define STAND_IN(name, sig) \
    jclass c = (*env)->FindClass(env, "ScskStandIn"); \
    jmethodID m = c ? (*env)->GetStaticMethodID(env, c, name, sig) : NULL; \
    if (m == NULL) return 0;

JNIEXPORT jstring JNICALL Java_com_alderel_scsk_AlderelSecKit_prib64tohex
  (JNIEnv *env, jclass self, jstring b64Data) {
    STAND_IN("prib64tohex", "(Ljava/lang/String;)Ljava/lang/String;")
    return (*env)->CallStaticObjectMethod(env, c, m, b64Data);
}

JNIEXPORT jstring JNICALL Java_com_alderel_scsk_AlderelSecKit_prihex2b64
  (JNIEnv *env, jclass self, jbyteArray hexData) {
    STAND_IN("prihex2b64", "([B)Ljava/lang/String;")
    return (*env)->CallStaticObjectMethod(env, c, m, hexData);
}

JNIEXPORT jstring JNICALL Java_com_alderel_scsk_AlderelSecKit_priGetInfoWithCertByOID
  (JNIEnv *env, jclass self, jbyteArray cert, jstring oid) {
    STAND_IN("priGetInfoWithCertByOID", "([BLjava/lang/String;)Ljava/lang/String;")
    return (*env)->CallStaticObjectMethod(env, c, m, cert, oid);
}

JNIEXPORT jstring JNICALL Java_com_alderel_scsk_AlderelSecKit_priSCSK_1C_1GetCertInfoWithItemNo
  (JNIEnv *env, jclass self, jbyteArray cert, jint itemNo) {
    STAND_IN("priSCSK_C_GetCertInfoWithItemNo", "([BI)Ljava/lang/String;")
    return (*env)->CallStaticObjectMethod(env, c, m, cert, itemNo);
}

JNIEXPORT jstring JNICALL Java_com_alderel_scsk_AlderelSecKit_priDoSymEncrypt
  (JNIEnv *env, jclass self, jbyteArray data, jint algid, jbyteArray symkey) {
    STAND_IN("priDoSymEncrypt", "([BI[B)Ljava/lang/String;")
    return (*env)->CallStaticObjectMethod(env, c, m, data, algid, symkey);
}

JNIEXPORT jstring JNICALL Java_com_alderel_scsk_AlderelSecKit_priDoSymDecrypt
  (JNIEnv *env, jclass self, jbyteArray data, jint algid, jbyteArray symkey) {
    STAND_IN("priDoSymDecrypt", "([BI[B)Ljava/lang/String;")
    return (*env)->CallStaticObjectMethod(env, c, m, data, algid, symkey);
}

JNIEXPORT jstring JNICALL Java_com_alderel_scsk_AlderelSecKit_priDigestMessage
  (JNIEnv *env, jclass self, jbyteArray data, jint algid) {
    STAND_IN("priDigestMessage", "([BI)Ljava/lang/String;")
    return (*env)->CallStaticObjectMethod(env, c, m, data, algid);
}

JNIEXPORT jint JNICALL Java_com_alderel_scsk_AlderelSecKit_priSCSK_1C_1VerifyRsaSignWithCert
  (JNIEnv *env, jclass self, jbyteArray cert, jbyteArray data, jbyteArray sign, jint algid) {
    STAND_IN("priSCSK_C_VerifyRsaSignWithCert", "([B[B[BI)I")
    return (*env)->CallStaticIntMethod(env, c, m, cert, data, sign, algid);
}

JNIEXPORT jint JNICALL Java_com_alderel_scsk_AlderelSecKit_priSCSK_1C_1VerifyCertWithCertChain
  (JNIEnv *env, jclass self, jbyteArray certChain, jbyteArray cert, jint config) {
    STAND_IN("priSCSK_C_VerifyCertWithCertChain", "([B[BI)I")
    return (*env)->CallStaticIntMethod(env, c, m, certChain, cert, config);
}

JNIEXPORT jstring JNICALL Java_com_alderel_scsk_AlderelSecKit_priScskCCi
  (JNIEnv *env, jclass self, jstring json) {
    STAND_IN("priScskCCi", "(Ljava/lang/String;)Ljava/lang/String;")
    return (*env)->CallStaticObjectMethod(env, c, m, json);
}

JNIEXPORT jstring JNICALL Java_com_alderel_scsk_AlderelCryptoDevice_priScskCCi
  (JNIEnv *env, jobject self, jstring json) {
    STAND_IN("priScskCCi", "(Ljava/lang/String;)Ljava/lang/String;")
    return (*env)->CallStaticObjectMethod(env, c, m, json);
}

JNIEXPORT jint JNICALL Java_com_alderel_scsk_AlderelCryptoDevice_priGetSDKVesion
  (JNIEnv *env, jobject self) {
    STAND_IN("priGetSDKVesion", "()I")
    return (*env)->CallStaticIntMethod(env, c, m);
}
