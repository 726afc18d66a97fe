/*
 * The library's example: on a device, makes an SM2 key with a pin, checks the pin, and makes a CSR
 * and a signature of the text given on the command line. The README says how to run it.
 */
import java.nio.charset.StandardCharsets;

import com.alderel.scsk.AlderelCryptoDevice;
import com.alderel.scsk.AlderelCryptoDeviceGenKeyPairResponse;

public class DeviceExample {

    public static void main(String[] args) throws Exception {
        String text = args.length > 0 ? args[0] : "hello";
        String dn = "CN=Example User,O=Example,C=CN";

        AlderelCryptoDevice device = new AlderelCryptoDevice();
        device.setLicenseWithURL("http://localhost/ucm", "{\"deviceID\": \"example-device\"}");
        AlderelCryptoDeviceGenKeyPairResponse key = device.genUCMkeyPairWithPin("123456");
        System.out.println("SM2 key made, container " + key.containerID);
        System.out.println("pin check: code " + device.verifyUserPinWithUcmKey(key.data, "123456").code);
        System.out.println("CSR for " + dn + ": " + device.genSM2csrWithDN(dn).data);
        System.out.println("SM2 signature of \"" + text + "\": "
                + device.doSM2signatureWithRaw(text.getBytes(StandardCharsets.UTF_8)).data);
    }
}
