package com.alderel.scsk;

import org.json.JSONException;

public interface AlderelCryptoDeviceInterface {
    /**
     * The second argument must be JSON text with a "deviceID" string. This must be called before
     * the other device calls, which send the stored device ID and URL.
     */
    AlderelCryptoDeviceResponse setLicenseWithURL(String UCM_URL, String sTokenObj) throws JSONException, ScskResultException;
    
    //生成 UCM KEY
    AlderelCryptoDeviceResponse genUCMkeyPairWithPin(String pin) throws JSONException, ScskResultException;
    
    //用户主动申请 RSA 密钥
    AlderelCryptoDeviceResponse genRSAkeyPairWithPin(String pin) throws JSONException, ScskResultException;
    
    /**
     * Must succeed before the CSR, signing and decryption calls, because those use the key and pin
     * stored here.
     */
    AlderelCryptoDeviceResponse verifyUserPinWithUcmKey(String ucmKeyB64, String userPin) throws JSONException, ScskResultException;
    
    /**
     * Does not refresh the stored pin, so verify again with the new pin afterwards.
     */
    AlderelCryptoDeviceResponse changeUserPinWithUcmKey(String ucmKeyB64, String oldPin, String newPin) throws JSONException, ScskResultException;
    
    //使用 UCM KEY 生成数字证书请求，该 UCM KEY 视为用户的 签名密钥
    AlderelCryptoDeviceResponse genSM2csrWithDN(String DN) throws JSONException, ScskResultException;
    
    //使用 UCM KEY 生成数字证书请求，该 UCM KEY 视为用户的 签名密钥
    AlderelCryptoDeviceResponse genRSAcsrWithDN(String DN, EnumGmAlgorithmID algid) throws JSONException, ScskResultException;
    
    //使用 UCM KEY 对数据进行签名
    AlderelCryptoDeviceResponse doSM2signatureWithRaw(byte[] raw) throws JSONException, ScskResultException;
    
    //使用 UCM KEY 对数据进行签名
    AlderelCryptoDeviceResponse doRSAsignatureWithRaw(byte[] raw, EnumGmAlgorithmID algid) throws JSONException, ScskResultException;
    
    //使用证书对数据进行加密
    AlderelCryptoDeviceResponse encodeEnveloperWithCert(byte [] raw, byte[] cert) throws JSONException, ScskResultException;
    
    //使用 用户主动申请的密钥对数据进行解密
    AlderelCryptoDeviceResponse decodeEnveloperWithCipher(byte [] cipher, String prikeyinfo) throws JSONException, ScskResultException;
    
    /**
     * In AlderelCryptoDevice, this returns a fresh response and does nothing else.
     */
    AlderelCryptoDeviceResponse setPolicy(String authParameter);
}
