/*
 * Drives a native JSON command interface: most operations build a request JSONObject with a
 * numeric type and their arguments, pass its text to priScskCCi, read an int code from the reply
 * and, when that is 0, its data. Four string fields hold session state: setLicenseWithURL fills
 * URL and DeviceID, and a successful verifyUserPinWithUcmKey fills UCMKey and Pin. The CSR,
 * signature and decryption calls send these stored values instead of taking them as arguments.
 * Before those calls the fields are empty strings, and requests carry them as such. Any nonzero
 * code goes to ScskErrorCase.scskErrorCode, which throws ScskResultException.
 */
package com.alderel.scsk;

import org.json.JSONException;
import org.json.JSONObject;

public class AlderelCryptoDevice extends AlderelSecKit implements AlderelCryptoDeviceInterface {
    
    private String URL;
    
    /**
     * Taken from the license JSON and sent as deviceID by every native request except
     * encodeEnveloperWithCert.
     */
    private String DeviceID;
    private String ContainID;
    /**
     * UCMKey and Pin hold the Base64 key and PIN last accepted by verifyUserPinWithUcmKey; they
     * are sent as prikey and pin by genSM2csrWithDN, genRSAcsrWithDN, both signature methods and
     * decodeEnveloperWithCipher.
     */
    private String UCMKey;
    private String Pin;
    
    public AlderelCryptoDevice()
    {
        // Empty strings rather than null keep every key present in the request JSON, since
        // org.json's put with a null value removes the key.
        this.URL = "";
        this.DeviceID = "";
        this.ContainID = "";
        this.UCMKey = "";
        this.Pin = "";
    }
    
    private native int priGetSDKVesion();
    
    /**
     * Takes the request as JSON text and returns the reply as JSON text; callers read an int code
     * and, on 0, a data field from it.
     */
    private native String priScskCCi(String json);
    
    public AlderelCryptoDeviceResponse getUCMVersion() {
        AlderelCryptoDeviceResponse response = new AlderelCryptoDeviceResponse();
        int SDKVesion = this.priGetSDKVesion();
        // The int becomes its decimal string, so a native value of 3 gives data "3"; code is then
        // set to 0 with no failure path checked.
        response.data = Integer.toString(SDKVesion);
        response.code = 0; /* SCSK_SUCCESS */
        return response;
    }
    
    @Override
    public AlderelCryptoDeviceResponse setLicenseWithURL(String UCM_URL, String licenseJsonstring) throws JSONException, ScskResultException {
        
        AlderelCryptoDeviceResponse response = new AlderelCryptoDeviceResponse();
        
        // URL is assigned before the license is parsed, so if licenseJsonstring is not a JSON
        // object with a deviceID string, JSONException is thrown with URL already changed and
        // DeviceID left as it was.
        this.URL = UCM_URL;
        JSONObject json =  new JSONObject(licenseJsonstring);
        this.DeviceID = json.getString("deviceID");
        
        // No native call happens here, so ScskResultException cannot arise from this method.
        return response;
    }
    
    @Override
    public AlderelCryptoDeviceGenKeyPairResponse genUCMkeyPairWithPin(String pin) throws JSONException, ScskResultException
    {
        AlderelCryptoDeviceGenKeyPairResponse response = new AlderelCryptoDeviceGenKeyPairResponse();
        
        int type = 600;
        JSONObject inJson = new JSONObject();
        inJson.put("type", type);
        inJson.put("deviceID", this.DeviceID);
        inJson.put("pin", pin); //给新生成的 UCMKEY 设置用户密码
        inJson.put("url", this.URL); //Alderel UCM 地址
        
        String outJson = this.priScskCCi(inJson.toString());
        
        // A reply without an int code throws JSONException; outJson is parsed anew for each field
        // read.
        response.code = new JSONObject(outJson).getInt("code");
        if(response.code != 0) /* SCSK_SUCCESS */
        {
            // scskErrorCode throws for every code, so a failure reaches the caller as
            // ScskResultException rather than through this response.
            ScskErrorCase.scskErrorCode(response.code);
            return response;
        }
        // On success data is itself JSON encoded as a string and is parsed again, e.g. a data of
        // {"keypair":"K","containerID":"C"} yields data K and containerID C.
        String data = new JSONObject(outJson).getString("data");
        
        // The key pair is only returned, not stored; it becomes the key used by later calls only
        // after verifyUserPinWithUcmKey succeeds with it.
        response.data = new JSONObject(data).getString("keypair");
        response.containerID = new JSONObject(data).getString("containerID");
        
        return response;
    }
    
    @Override
    public AlderelCryptoDeviceGenKeyPairResponse genRSAkeyPairWithPin(String pin) throws JSONException, ScskResultException
    {
        AlderelCryptoDeviceGenKeyPairResponse response = new AlderelCryptoDeviceGenKeyPairResponse();
        
        int type = 606;
        JSONObject inJson = new JSONObject();
        inJson.put("type", type);
        inJson.put("deviceID", this.DeviceID);
        inJson.put("pin", pin); //给新生成的 UCMKEY 设置用户密码
        // Unlike genUCMkeyPairWithPin this request carries a fixed modlen of 2048 and no url key;
        // the reply is unpacked the same two-level way.
        inJson.put("modlen", 2048); //生成模长 2048 的密钥对
        
        String outJson = this.priScskCCi(inJson.toString());
        
        response.code = new JSONObject(outJson).getInt("code");
        if(response.code != 0) /* SCSK_SUCCESS */
        {
            ScskErrorCase.scskErrorCode(response.code);
            return response;
        }
        String data = new JSONObject(outJson).getString("data");
        
        response.data = new JSONObject(data).getString("keypair");
        response.containerID = new JSONObject(data).getString("containerID");
        
        return response;
    }
    
    @Override
    public AlderelCryptoDeviceResponse verifyUserPinWithUcmKey(String ucmKeyB64, String userPin) throws JSONException, ScskResultException
    {
        AlderelCryptoDeviceResponse response = new AlderelCryptoDeviceResponse();
        
        int type = 605;
        JSONObject inJson = new JSONObject();
        inJson.put("type", type);
        inJson.put("deviceID", this.DeviceID);
        inJson.put("pin", userPin);
        inJson.put("prikey", ucmKeyB64);
        
        String outJson = this.priScskCCi(inJson.toString());
        
        response.code = new JSONObject(outJson).getInt("code");
        if(response.code != 0) /* SCSK_SUCCESS */
        {
            ScskErrorCase.scskErrorCode(response.code);
            return response;
        }
        
        // Stored only after the native side returns 0; a failed verification throws first and
        // leaves the previous key and PIN in place.
        this.UCMKey = ucmKeyB64;
        this.Pin = userPin;
        
        return response;
    }
    
    @Override
    public AlderelCryptoDeviceResponse changeUserPinWithUcmKey(String ucmKeyB64, String oldPin, String newPin) throws JSONException, ScskResultException
    {
        AlderelCryptoDeviceResponse response = new AlderelCryptoDeviceResponse();
        
        int type = 609;
        JSONObject inJson = new JSONObject();
        inJson.put("type", type);
        inJson.put("deviceID", this.DeviceID);
        inJson.put("pin", oldPin); /* 原密码 */
        inJson.put("newPin", newPin); /* 新密码 */
        inJson.put("prikey", ucmKeyB64); /* 待修改密码的密钥 */
        
        String outJson = this.priScskCCi(inJson.toString());
        
        response.code = new JSONObject(outJson).getInt("code");
        if(response.code != 0) /* SCSK_SUCCESS */
        {
            ScskErrorCase.scskErrorCode(response.code);
            return response;
        }
        
        // Pin is not updated here even when ucmKeyB64 is the stored UCMKey, so later calls keep
        // sending the old PIN until verifyUserPinWithUcmKey succeeds with the new one.
        return response;
    }
    
    @Override
    public AlderelCryptoDeviceResponse genSM2csrWithDN(String DN) throws JSONException, ScskResultException
    {
        AlderelCryptoDeviceResponse response = new AlderelCryptoDeviceResponse();
        
        int type = 602;
        JSONObject inJson = new JSONObject();
        inJson.put("type", type);
        inJson.put("deviceID", this.DeviceID);
        // Key and PIN come from the stored fields, not from arguments; unlike key generation, the
        // reply's data is taken as a plain string without a nested parse.
        inJson.put("pin", this.Pin);
        inJson.put("dn", DN);
        inJson.put("prikey", this.UCMKey);
        inJson.put("url", this.URL);
        
        String outJson = this.priScskCCi(inJson.toString());
        
        response.code = new JSONObject(outJson).getInt("code");
        if(response.code != 0) /* SCSK_SUCCESS */
        {
            ScskErrorCase.scskErrorCode(response.code);
            return response;
        }
        
        response.data = new JSONObject(outJson).getString("data");
        return response;
    }
    
    @Override
    public AlderelCryptoDeviceResponse genRSAcsrWithDN(String DN, EnumGmAlgorithmID algid) throws JSONException, ScskResultException
    {
        AlderelCryptoDeviceResponse response = new AlderelCryptoDeviceResponse();
        
        int type = 608;
        JSONObject inJson = new JSONObject();
        inJson.put("type", type);
        inJson.put("deviceID", this.DeviceID);
        inJson.put("pin", this.Pin);
        inJson.put("dn", DN);
        inJson.put("prikey", this.UCMKey);
        // algid.getValue() becomes signMethodID; as in the other RSA calls, no url key is sent.
        inJson.put("signMethodID", algid.getValue());
        
        String outJson = this.priScskCCi(inJson.toString());
        
        response.code = new JSONObject(outJson).getInt("code");
        if(response.code != 0) /* SCSK_SUCCESS */
        {
            ScskErrorCase.scskErrorCode(response.code);
            return response;
        }
        
        response.data = new JSONObject(outJson).getString("data");
        return response;
    }
    
    @Override
    public AlderelCryptoDeviceResponse doSM2signatureWithRaw(byte[] raw) throws JSONException, ScskResultException
    {
        AlderelCryptoDeviceResponse response = new AlderelCryptoDeviceResponse();
        
        // Standard Base64 with padding: bytes {1, 2, 3} become "AQID", an empty array becomes an
        // empty string, and a null array throws NullPointerException.
        String b64_raw = java.util.Base64.getEncoder().encodeToString(raw);
        
        int type = 601;
        JSONObject inJson = new JSONObject();
        inJson.put("type", type);
        inJson.put("deviceID", this.DeviceID);
        inJson.put("pin", this.Pin);
        inJson.put("prikey", this.UCMKey);
        inJson.put("raw", b64_raw);
        inJson.put("url", this.URL);
        
        String outJson = this.priScskCCi(inJson.toString());
        response.code = new JSONObject(outJson).getInt("code");
        if(response.code != 0) /* SCSK_SUCCESS */
        {
            ScskErrorCase.scskErrorCode(response.code);
            return response;
        }
        
        response.data = new JSONObject(outJson).getString("data");
        return response;
    }
    
    @Override
    public AlderelCryptoDeviceResponse doRSAsignatureWithRaw(byte[] raw, EnumGmAlgorithmID algid) throws JSONException, ScskResultException
    {
        AlderelCryptoDeviceResponse response = new AlderelCryptoDeviceResponse();
        String b64_raw = java.util.Base64.getEncoder().encodeToString(raw);
        
        int type = 607;
        JSONObject inJson = new JSONObject();
        inJson.put("type", type);
        inJson.put("prikey", this.UCMKey);
        inJson.put("deviceID", this.DeviceID);
        inJson.put("pin", this.Pin);
        inJson.put("raw", b64_raw);
        inJson.put("wrapperType", 1);
        inJson.put("signMethodID", algid.getValue());
        
        String outJson = this.priScskCCi(inJson.toString());
        response.code = new JSONObject(outJson).getInt("code");
        if(response.code != 0) /* SCSK_SUCCESS */
        {
            ScskErrorCase.scskErrorCode(response.code);
            return response;
        }
        
        response.data = new JSONObject(outJson).getString("data");
        return response;
    }
    
    @Override
    public AlderelCryptoDeviceResponse encodeEnveloperWithCert(byte[] raw, byte[] cert) throws JSONException, ScskResultException
    {
        AlderelCryptoDeviceResponse response = new AlderelCryptoDeviceResponse();
        
        // E.g. raw {0xFF, 0xFF} becomes "//8="; no device ID, PIN, key or URL is sent, so this
        // call does not depend on setLicenseWithURL or verifyUserPinWithUcmKey having run.
        String b64_raw = java.util.Base64.getEncoder().encodeToString(raw);
        String b64_cert = java.util.Base64.getEncoder().encodeToString(cert);
        
        int type = 302;
        JSONObject inJson = new JSONObject();
        inJson.put("type", type);
        inJson.put("cert", b64_cert); /* 证书 */
        inJson.put("raw", b64_raw); /* 待加密数据 */
        inJson.put("wrapperType", 1); /* 封装类型 */
        
        String outJson = this.priScskCCi(inJson.toString());
        
        response.code = new JSONObject(outJson).getInt("code");
        if(response.code != 0) /* SCSK_SUCCESS */
        {
            ScskErrorCase.scskErrorCode(response.code);
            return response;
        }
        
        response.data = new JSONObject(outJson).getString("data");
        return response;
    }
    
    @Override
    public AlderelCryptoDeviceResponse decodeEnveloperWithCipher(byte[] cipher, String prikeyInfo) throws JSONException, ScskResultException
    {
        AlderelCryptoDeviceResponse response = new AlderelCryptoDeviceResponse();
        
        // The ciphertext is sent under the raw key together with the stored key, PIN and URL;
        // prikeyInfo is passed through unchanged.
        String b64_cipher = java.util.Base64.getEncoder().encodeToString(cipher);
        
        int type = 603;
        JSONObject inJson = new JSONObject();
        inJson.put("type", type);
        inJson.put("deviceID", this.DeviceID);
        inJson.put("pin", this.Pin);
        inJson.put("raw", b64_cipher);
        inJson.put("prikey", this.UCMKey);
        inJson.put("prikeyinfo", prikeyInfo);
        inJson.put("url", this.URL);
        
        String outJson = this.priScskCCi(inJson.toString());
        response.code = new JSONObject(outJson).getInt("code");
        if(response.code != 0) /* SCSK_SUCCESS */
        {
            ScskErrorCase.scskErrorCode(response.code);
            return response;
        }
        
        response.data = new JSONObject(outJson).getString("data");
        return response;
    }
    
    @Override
    public AlderelCryptoDeviceResponse setPolicy(String authParameter)
    {
        AlderelCryptoDeviceResponse response = new AlderelCryptoDeviceResponse();
        return response;
    }
}
