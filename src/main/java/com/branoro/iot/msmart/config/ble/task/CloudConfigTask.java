/*
 * Registers the device with the cloud to obtain its device ID, then starts the step chain; it also
 * defines the four-step chain used for configuration. resetCallbacks builds a register request and
 * encrypts the device's serial number with a key that depends on the client mode, then sends the
 * request and reads the response. On HTTP 200 with body code 0 and a non-empty applianceCode it
 * stores that code as the device ID and calls startFirstStep. Any other outcome reports a
 * get-device-ID failure that ends the task.
 */
package com.branoro.iot.msmart.config.ble.task;

import android.text.TextUtils;

import com.branoro.iot.msmart.MSClientContext;
import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.MSInterface;
import com.branoro.iot.msmart.common.http.HttpResponse;
import com.branoro.iot.msmart.common.utils.ApiPaths;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.config3.MSConfigStepName;
import com.branoro.iot.msmart.config.ble.params.BleConfigStep;
import com.branoro.iot.msmart.crypto.AesCipher;
import com.branoro.iot.msmart.crypto.CryptoHelper;
import com.branoro.iot.msmart.crypto.Cipher2;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.network.ApiClient;
import com.branoro.iot.msmart.network.ApiTypes;
import com.branoro.iot.msmart.network.JsonWrapper;
import com.branoro.iot.msmart.http.request.TokenRefreshRequest;
import com.branoro.iot.msmart.http.response.MideaResponseBody;

import java.security.SecureRandom;
import java.util.concurrent.ExecutorService;

public final class CloudConfigTask extends BleDeviceSetupTask {

    @Override
    public final void resetCallbacks() {
        final ApiClient apiClient = ApiTypes.getInstance().getClient(ApiTypes.RequestType.Type_MAS, MSClientContext.getInstance().getConfig().serverHost);
        MSClientContext.getInstance();
        final TokenRefreshRequest request = apiClient.parseResponse(ApiPaths.getRegisterPath());
        final JsonWrapper body = apiClient.createBody();
        // device is created by startConfig and must already hold the serial number; this method
        // only reads it.
        final String deviceSN = this.device.getDeviceSN();
        // The default key and IV are the two token parts held by the client context; open mode can
        // replace the key or set sn itself.
        String key = MSClientContext.getInstance().getTokenPartOne();
        final String tokenPartTwo = MSClientContext.getInstance().getTokenPartTwo();
        MSClientContext.getInstance();
        // In open mode the client ID is sent, and the key becomes the first 16 characters of the
        // encrypted app ID.
        if (MSClientContext.isOpenMode()) {
            SdkLogger.logInfo("snAES", "BuildConfig.IS_OPEN");
            body.putString("clientId", MSClientContext.getInstance().getConfig().getAppId());
            key = CryptoHelper.encrypt(MSClientContext.getInstance().getConfig().getAppId()).substring(0, 16);
            // Overseas OEM mode uses another scheme: the AES key is the first 16 bytes of the
            // SHA-256 of the token after its first seven characters.
            if (MSClientContext.getInstance().getWorkMode() == MSInterface.WorkMode.OVERSEAS_OEM) {
                key = MSClientContext.getInstance().getToken().substring(7);
                AesCipher.getInstance();
                final byte[] keyHash = AesCipher.sha256(key.getBytes());
                final byte[] aesKey = new byte[16];
                System.arraycopy(keyHash, 0, aesKey, 0, 16);
                // random IV, sent as a prefix of the encrypted serial number
                final byte[] iv = new byte[16];
                new SecureRandom().nextBytes(iv);
                final String ivText = Cipher2.encrypt(iv);
                AesCipher.getInstance();
                // IV and ciphertext each go through Cipher2.encrypt separately before being
                // concatenated.
                body.putString("sn", ivText + Cipher2.encrypt(AesCipher.encryptBytes(deviceSN.getBytes(), aesKey, iv)));
            }
        }
        // The default encryption runs only when the OEM branch set no sn, using tokenPartTwo as IV
        // and either token part one or the open-mode key.
        if (body.getString("sn", null) == null) {
            body.putString("sn", CryptoHelper.encryptWithKeyIv(deviceSN, key, tokenPartTwo));
        }
        body.putString("applianceType", this.device.getDeviceType());
        request.setBody(body);
        // No executor and no data callback are passed; the result is read through getResponse on
        // the returned object.
        final HttpResponse response = request.sendWithCallback((ExecutorService) null, (MSDataCallback) null).getResponse();
        // Success needs both HTTP 200 and a body code of 0; if either check fails, the error at
        // the end is reported.
        if (response != null && response.getStatusCode() == 200) {
            final MideaResponseBody mideaResponseBody = (MideaResponseBody) response.getBody();
            if (mideaResponseBody != null && mideaResponseBody.getCode() == 0) {
                final String optString = mideaResponseBody.getJson().optString("applianceCode");
                // A missing applianceCode reads as an empty string, so it fails with the same
                // error as a bad response.
                if (TextUtils.isEmpty(optString)) {
                    // waiting is false, so the task moves to STATE_ERROR and is torn down.
                    this.handleFailure(new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_GET_DEVICEID_ERROR, "get deviceid error"), false, false);
                    return;
                }
                this.device.setDeviceID(optString);
                this.startFirstStep();
                return;
            }
        }
        this.handleFailure(new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_GET_DEVICEID_ERROR, "get deviceid error"), false, false);
    }

    @Override
    public final BleConfigStep[] createSteps() {
        final BleConfigStep msStep = new BleConfigStep(MSConfigStepName.BLE_CONNECT, 0);
        this.configParams = msStep;
        return new BleConfigStep[]{this.configParams, new BleConfigStep(MSConfigStepName.BLE_GET_SN, 0), new BleConfigStep(MSConfigStepName.NET_GET_DEVICE_ID, 0), new BleConfigStep(MSConfigStepName.BLE_SENDTOKEN, 0)};
    }

}
