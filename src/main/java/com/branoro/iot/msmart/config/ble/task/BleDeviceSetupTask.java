/*
 * Runs the Bluetooth part of adding a device as a step machine: executeStep arms a 60-second
 * timeout for the step and sends a command, and onDataReceived routes each module reply by message
 * type (3, 99 or 9) to a parser that either moves the step on or reports failure. Steps handled
 * here connect to the module, read the serial number and subtype, write a random binding token,
 * register the device over HTTP to get its id, and send the family and device ids back to the
 * module. Parsed values go onto the shared device object, which later steps read. handleFailure
 * may restart from configParams up to three times.
 */
package com.branoro.iot.msmart.config.ble.task;

import android.text.TextUtils;

import com.branoro.iot.msmart.MSClientContext;
import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.MSInterface;
import com.branoro.iot.msmart.common.http.HttpResponse;
import com.branoro.iot.msmart.common.utils.ApiPaths;
import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.config3.MSConfigStepName;
import com.branoro.iot.msmart.config.ble.params.BleConfigStep;
import com.branoro.iot.msmart.crypto.AesCipher;
import com.branoro.iot.msmart.crypto.Cipher2;
import com.branoro.iot.msmart.crypto.CryptoHelper;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.local.bits.TransportResult;
import com.branoro.iot.msmart.network.ApiClient;
import com.branoro.iot.msmart.network.ApiTypes;
import com.branoro.iot.msmart.network.JsonWrapper;
import com.branoro.iot.msmart.http.request.TokenRefreshRequest;
import com.branoro.iot.msmart.http.response.MideaResponseBody;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

public abstract class BleDeviceSetupTask extends BleConfigTask {

    public BleConfigStep                                                    configParams;  // step a retry restarts from
    /**
     * Counts restarts made by handleFailure; once it reaches 3 every further failure goes to the
     * base class, and nothing here resets it.
     */
    public int                                                              retryCount;


    /**
     * Packs the UUID into 16 big-endian bytes, most significant half first; the catch exists only
     * because DataOutputStream declares IOException.
     */
    public static byte[] uuidToBytes(UUID uuid) {
        ByteArrayOutputStream bout = new ByteArrayOutputStream(16);
        DataOutputStream dout = new DataOutputStream(bout);

        try {
            dout.writeLong(uuid.getMostSignificantBits());
            dout.writeLong(uuid.getLeastSignificantBits());
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bout.toByteArray();
    }

    /**
     * 解析数据：收到模组返回的蓝牙绑定码
     */
    private void handleBleToken(byte[] dataBuffer) {

        // An empty reply means the module did not confirm the token, so the step fails.
        if (dataBuffer.length < 1) {
            handleFailure(new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_WRITE_TOKEN_FAILED,
                    "写绑定码失败"), false, false);
            return;
        }

        SdkLogger.logInfo("xxx", "analysisBleToken========" + dataBuffer[0] + ":::");
        // The first byte is the module's status, and only 0 counts as accepted.
        if (dataBuffer[0] != 0) {
            handleFailure(new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_WRITE_TOKEN_FAILED,
                    "写绑定码失败"), false, false);
            return;
        }
        // The token was kept in bleConfigParams by sendBleToken, so it reaches the device only
        // after the module accepts it.
        device.setBleToken(bleConfigParams.getToken());
        advanceStep(MSConfigStepName.BLE_SENDTOKEN);

    }

    /**
     * 解析收到的数据，设置family
     */
    private void handleFamilyIdResponse(byte[] dataBuffer) {
        // Replies that are too short or whose first byte is not 0x01 are ignored, which leaves the
        // step to end by its timeout.
        if (dataBuffer.length > 1 && dataBuffer[0] == 0x01) {
            if (dataBuffer[1] == 0) {
                proceedToNextStep();
            } else {
                handleFailure(new MSErrorMessage(MSErrorCode.BLEConfigErrorCode
                        .CODE_BLE_SEN_FAMILYID_DEVICEID_ERROR,
                        "module return error code is" + dataBuffer[1]), false, false);
            }
        }
    }

    private void handleDeviceState(byte[] dataBuffer) {
        SdkLogger.logInfo("xxxx", "analysisDeviceState:" + ByteUtils.toHexString(dataBuffer));
        // Layout: status byte, a 32-byte serial from offset 1, a length byte at 39, a field of
        // that length, then the two-byte subtype.
        if (dataBuffer.length > 39 && dataBuffer[0] == 0) {
            // Example: dataBuffer[39] = 4 gives 39 + 4 + 1 + 1 = 45, so the subtype sits at 45..46
            // and the buffer needs at least 47 bytes.
            int modelOffset = 39 + dataBuffer[39] + 1 + 1;
            // A negative length byte or a too-short buffer drops the reply without advancing, so
            // the step timeout reports the failure.
            if (dataBuffer[39] < 0 || modelOffset + 2 > dataBuffer.length) {
                return;
            }
            byte[] bytes = new byte[32];//获取设备的sn
            System.arraycopy(dataBuffer, 1, bytes, 0, 32);
            String sn = BleConfigTask.bytesToString(bytes);
            device.setDeviceSN(sn);


            byte[] model = new byte[2];//获取设备的型号
            System.arraycopy(dataBuffer, modelOffset, model, 0, 2);
            // The subtype is little-endian: bytes 0x34, 0x12 give 0x1234 = 4660, stored as the
            // decimal string.
            int lowByte = model[0] & 0xff;
            int highByte = model[1] << 8 & 0xff00;
            device.setDeviceSubtype(String.valueOf(lowByte | highByte));

            // The OTA flag byte is optional; when absent, support is left unset.
            if (dataBuffer.length > modelOffset + 1 + 1) {
                device.setSupportBleOTA(TransportResult.isBitSet(dataBuffer[modelOffset + 1 + 1], 0));
            }

            advanceStep(MSConfigStepName.BLE_GET_SN);
            SdkLogger.logInfo("xxxx", "analysisDeviceState:查询sn" + ByteUtils.toHexString(dataBuffer));
        }


    }

    /**
     * 向模组请求状态
     */

    private void requestDeviceState() {

        // The state request is message type 99 with a 19-byte zero body; the reply arrives in
        // handleDeviceState.
        sendData((byte) 99, new byte[19]);

    }

    /**
     * 发送绑定码
     */
    private void sendBleToken() {


        byte[] uuid;
        try {
            // A 16-byte random UUID becomes the binding token.
            uuid = uuidToBytes(UUID.randomUUID());
        } catch (Throwable e) {
            // If packing fails, the 36-character text form of a new UUID is sent instead.
            uuid = UUID.randomUUID().toString().getBytes();
        }
        // The token is saved before sending so handleBleToken can copy it to the device once the
        // module accepts it.
        bleConfigParams.setToken(ByteUtils.toHex(uuid));
        sendData((byte) 3, uuid);

    }

    @Override
    public void onDataReceived(int subType, byte[] data) {
        SdkLogger.logInfo("xxxx", "reciverBleData msgType=" + subType + "  data=" + Arrays.toString(data));
        // A null payload is only logged; the step's timeout still covers it.
        if (data != null) {
            switch (subType) {
                case 3:
                    handleBleToken(data);
                    break;
                case 99:
                    handleDeviceState(data);
                    break;
                case 9:
                    handleFamilyIdResponse(data);
                    break;
                default:
                    break;
            }
        } else {
            SdkLogger.logError("xxxx", "analysisReadBuffer bodyDecode == null");
        }

    }

    @Override
    public void executeStep(BleConfigStep step) {
        // Clears the previous step's timeout so it can't fire during this step.
        removeTimeoutMessage();
        switch (step.getStepName()) {
            case BLE_CONNECT:
                sendStepTimeout(60 * 1000, step);
                // Without a family id the final family/device-id write can't be built, so setup
                // stops before connecting.
                if (TextUtils.isEmpty(bleConfigParams.getHomeGroupId())) {
                    handleFailure(new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_FAMILYID_IS_NULL,
                            "familyid is null"), false, false);
                    return;
                }
                connectDevice();


                break;
            case BLE_GET_SN:
                sendStepTimeout(60 * 1000, step);
                requestDeviceState();
                break;
            case BLE_SENDTOKEN:
                sendStepTimeout(60 * 1000, step);
                sendBleToken();

                break;
            // This step talks to the cloud, not the module; resetCallbacks runs the request on the
            // current thread.
            case NET_GET_DEVICE_ID:
                sendStepTimeout(60 * 1000, step);
                resetCallbacks();
                break;
            default:
                break;
        }
    }

    @Override
    public final synchronized void handleFailure(MSErrorMessage errorMessage, boolean critical, boolean retry) {
        // A restart needs a retryable state, a caller asking for retry, and fewer than 3 earlier
        // restarts; otherwise the base class handles the failure.
        if (!(state.isRetryable() && retry && retryCount < 3)) {
            super.handleFailure(errorMessage, critical, retry);
            return;
        }
        SdkLogger.logInfo("Device ble config step " + currentStep.getStepName() + "failed:  to retry");
        disconnectDevice();

        // Restarts from the saved step in configParams, not from the step that failed.
        currentStep = configParams;
        // The 2-second delay lets the disconnect finish before the step runs again.
        sendStepMessageDelayed(1, currentStep, 2 * 1000);
        retryCount++;
    }

    @Override
    public final void onStepTimeout(BleConfigStep currentStep) {
        MSErrorMessage errorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE__DEVICE_TASK_TIMEOUT,
                currentStep.getStepName().name() + " timeout");
        // Timeouts pass retry = false, so they never trigger a restart.
        handleFailure(errorMessage, false, false);
    }

    @Override
    public final void onConnected() {
        // A finished connection simply moves on to the next step.
        proceedToNextStep();
    }


    public void resetCallbacks() {
        // Builds a request for the Bluetooth sub-device add path; the body carries the encrypted
        // serial and the appliance type.
        ApiClient apiTask = ApiTypes.getInstance().createClient(ApiTypes.RequestType.Type_MAS, MSClientContext.getInstance().getConfig().serverHost);
        TokenRefreshRequest apiService = apiTask.parseResponse(ApiPaths.getBleSubDeviceAddPath());
        JsonWrapper jsonObject = apiTask.createBody(); // 创建一个空的JsonObject
        String deviceSn = device.getDeviceSN();
        String one = MSClientContext.getInstance().getTokenPartOne();
        String towString = MSClientContext.getInstance().getTokenPartTwo();
        // In open mode the body also carries clientId, and the serial key comes from the app id
        // instead of the context token part.
        if (MSClientContext.getInstance().isOpenMode()) {
            SdkLogger.logInfo("snAES", "BuildConfig.IS_OPEN");
            jsonObject.putString("clientId", MSClientContext.getInstance().getConfig().getAppId());
            one = CryptoHelper.encrypt(MSClientContext.getInstance().getConfig().getAppId()).substring(0, 16);

            if (MSClientContext.getInstance().getWorkMode() == MSInterface.WorkMode.OVERSEAS_OEM) {
                // For overseas OEM the serial is encrypted here with AES: the key is the first 16
                // bytes of the SHA-256 of the token from index 7.
                one = MSClientContext.getInstance().getToken().substring(7);

                byte[] output1 = new byte[16];
                AesCipher.init();
                System.arraycopy(AesCipher.sha256(one.getBytes()), 0, output1, 0, 16);

                byte[] iV = new byte[16];
                // A fresh random IV per request; it is sent encoded ahead of the ciphertext so the
                // server can decrypt.
                new SecureRandom().nextBytes(iV);
                String sninfo1 = Cipher2.encrypt(iV);
                AesCipher.init();
                sninfo1 += Cipher2.encrypt(AesCipher.encryptBytes(deviceSn.getBytes(), output1, iV));

                jsonObject.putString("sn", sninfo1);

            }


        }

        // Any mode that did not set sn above encrypts it with key part one and part two.
        if (jsonObject.getString("sn", null)==null){
            jsonObject.putString("sn", CryptoHelper.encryptWithKeyIv(deviceSn, one, towString));
        }
        jsonObject.putString("applianceType", device.getDeviceType());


        apiService.setBody(jsonObject);
        // synchronous request, the server answers with the new device id
        HttpResponse response = apiService.sendWithCallback((ExecutorService) null, (MSDataCallback) null).getResponse();
        // Success needs HTTP 200, body code 0 and a non-empty "id"; every other outcome gives the
        // same device-id error.
        if (response != null && response.getStatusCode() == 200) {
            MideaResponseBody body = (MideaResponseBody) response.getBody();
            if (body != null && body.getCode() == 0) {
                String deviceId = body.getJson().optString("id");
                if (TextUtils.isEmpty(deviceId)) {
                    handleFailure(new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_GET_DEVICEID_ERROR,
                            "get deviceid error"), false, false);
                    return;
                }
                device.setDeviceID(deviceId);
                // With the id saved, the family and device ids are sent to the module at once.
                startFirstStep();
                return;
            }
        }
        handleFailure(new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_GET_DEVICEID_ERROR,
                "get deviceid error"), false, false);


    }


    public final void startFirstStep() {

        try {
            // Both ids must parse as long; a null or non-numeric value lands in the catch and
            // fails the step.
            long homeGroupId = Long.valueOf(bleConfigParams.getHomeGroupId());
            long deviceId = Long.valueOf(device.getDeviceID());

            byte[] homeGroupIdBytes = ByteUtils.longToBytes(homeGroupId);
            byte[] deviceIdBytes = ByteUtils.longToBytes(deviceId);
            // After two header bytes come two entries, each a tag byte, a two-byte big-endian
            // length of 8, and 8 value bytes.
            byte[] bytes = new byte[24];//前5位  ，0x01:家庭id,0x02:设备id
            bytes[0] = 0x01;
            bytes[1] = 0x02;
            // Entry with tag 0x01 holds the family id at bytes 5..12.
            bytes[2] = 0x01;
            bytes[3] = 0x00;
            bytes[4] = 0x08;
            System.arraycopy(homeGroupIdBytes, 0, bytes, 5, 8);


            // Entry with tag 0x02 holds the device id at bytes 16..23.
            bytes[13] = 0x02;
            bytes[14] = 0x00;
            bytes[15] = 0x08;
            System.arraycopy(deviceIdBytes, 0, bytes, 16, 8);

            // Message type 9; handleFamilyIdResponse proceeds only when the module answers 0x01
            // then 0.
            sendData((byte) 9, bytes);
        } catch (Exception e) {
            e.printStackTrace();
            handleFailure(new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_SEN_FAMILYID_DEVICEID_ERROR,
                    "cast string to long error"), false, false);
        }

    }
}
