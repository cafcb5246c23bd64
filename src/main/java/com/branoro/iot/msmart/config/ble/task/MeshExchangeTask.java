/*
 * Provisions a BLE device into a mesh by adding two steps to those of the superclass.
 * resetCallbacks registers the device's encrypted SN over HTTP, stores the returned applianceCode
 * as the device ID and then starts the first step. GET_MESH_ADDRESS_COUNT sends command 4, and the
 * module's reply gives the count used to fetch a batch of addresses from the server.
 * SEND_MESH_EXCHANGE fetches the home group's mesh key and sends command 5 with the room ID, key
 * and addresses; a zero status in the module's command-5 reply moves on. The fields addressCount,
 * addressList and meshKey carry data between these stages in that order.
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
import com.branoro.iot.msmart.http.request.TokenRefreshRequest;
import com.branoro.iot.msmart.http.response.MideaResponseBody;
import com.branoro.iot.msmart.network.ApiClient;
import com.branoro.iot.msmart.network.ApiTypes;
import com.branoro.iot.msmart.network.JsonWrapper;
import com.branoro.iot.msmart.entity.MSErrorMessage;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MeshExchangeTask extends BleDeviceSetupTask {
    /**
     * Stays 1 until the module's command-4 reply overwrites it.
     */
    public int addressCount = 1;
    /**
     * Written by sendBleToken and read right after by sendMeshExchange.
     */
    public String meshKey;
    /**
     * Filled by requestAddressList; sendMeshExchange reads it, so the address step must run before
     * the exchange step.
     */
    public List<String> addressList;

    @Override
    public final void onDataReceived(int msgType, byte[] data) {
        // Type-32 messages with data are routed by their first byte, and any first byte other than
        // 4 or 5 is dropped. Other types and null data go to the superclass.
        if (data != null && msgType == 32) {
            if (data[0] == 4){// reply with the number of address codes to allocate
                handleBleToken(data);
            }else if (data[0] == 5){
                handleFamilyIdResponse(data);
            }
        }else {
            super.onDataReceived(msgType, data);
        }
    }

    @Override
    public final BleConfigStep[] createSteps() {
        // The connect step is kept in configParams.
        return new BleConfigStep[]{
                configParams = new BleConfigStep(MSConfigStepName.BLE_CONNECT, 0),
                new BleConfigStep(MSConfigStepName.BLE_GET_SN, 0),
                new BleConfigStep(MSConfigStepName.NET_GET_DEVICE_ID, 0),
                new BleConfigStep(MSConfigStepName.GET_MESH_ADDRESS_COUNT, 0),
                new BleConfigStep(MSConfigStepName.SEND_MESH_EXCHANGE, 0),
                new BleConfigStep(MSConfigStepName.BLE_SENDTOKEN, 0)
        };
    }

    @Override
    public final void executeStep(BleConfigStep step) {
        // The superclass runs its own steps first; this class only adds the two mesh steps.
        super.executeStep(step);
        if (step.getStepName() == MSConfigStepName.GET_MESH_ADDRESS_COUNT) {
            this.requestDeviceState();
        }else if (step.getStepName() == MSConfigStepName.SEND_MESH_EXCHANGE) {
            this.sendBleToken();
        }
    }

    @Override
    public final void resetCallbacks() {
        // registers the device by its SN and takes the device ID from the reply
        ApiClient client = ApiTypes.getInstance().createClient(ApiTypes.RequestType.Type_MAS, MSClientContext.getInstance().getConfig().serverHost);
        TokenRefreshRequest request = client.parseResponse(ApiPaths.getRegisterPath());

        JsonWrapper body = client.createBody();

        String sn = device.getDeviceSN();
        String tokenPartOne = MSClientContext.getInstance().getTokenPartOne();
        String tokenPartTwo = MSClientContext.getInstance().getTokenPartTwo();
        // In open mode the body carries clientId, and the first key part becomes the first 16
        // characters of the encrypted app ID.
        if (MSClientContext.isOpenMode()) {
            SdkLogger.logInfo("snAES", "BuildConfig.IS_OPEN");

            body.putString("clientId", MSClientContext.getInstance().getConfig().getAppId());
            tokenPartOne = CryptoHelper.encrypt(MSClientContext.getInstance().getConfig().getAppId()).substring(0, 16);

            // For overseas OEM, the SN is AES-encrypted with a key made from the first 16 bytes of
            // SHA-256 over the token minus its first seven characters. A fresh random 16-byte IV
            // is used and sent encoded ahead of the ciphertext in the same field.
            if (MSClientContext.getInstance().getWorkMode() == MSInterface.WorkMode.OVERSEAS_OEM) {
                tokenPartOne = MSClientContext.getInstance().getToken().substring(7);
                AesCipher.initialize();
                byte[] aes16Key = AesCipher.sha256(tokenPartOne.getBytes());
                byte[] key = new byte[16];
                System.arraycopy(aes16Key, 0, key, 0, 16);
                byte[] iv = new byte[16];
                SecureRandom random = new SecureRandom();
                random.nextBytes(iv);
                String ivValue = Cipher2.encrypt(iv);
                AesCipher.initialize();
                body.putString("sn", ivValue + Cipher2.encrypt(AesCipher.encryptBytes(sn.getBytes(), key, iv)));
            }
        }

        // Any path that has not set sn yet encrypts it with the two token parts instead.
        if (body.getString("sn", null) == null) {
            sn = CryptoHelper.encryptWithKeyIv(sn, tokenPartOne, tokenPartTwo);
            body.putString("sn", sn);
        }

        body.putString("applianceType", device.getDeviceType());
        request.setBody(body);

        // The request is made with no executor or callback, and its response is read directly.
        HttpResponse resp = request.sendWithCallback((ExecutorService) null, (MSDataCallback) null).getResponse();
        // A missing response, a non-200 status, a nonzero body code or an empty applianceCode each
        // fail with the same device-ID error, and no step is started.
        if ((resp == null) || (resp.getStatusCode() != 200)) {
            handleFailure(new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_GET_DEVICEID_ERROR, "get deviceid error"), false, false);
            return;
        }

        MideaResponseBody responseBody = (MideaResponseBody) resp.getBody();
        if ((responseBody == null) || (responseBody.getCode() != 0)) {
            handleFailure(new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_GET_DEVICEID_ERROR, "get deviceid error"), false, false);
            return;
        }

        JSONObject json = responseBody.getJson();
        String deviceId = json.optString("applianceCode");
        if (TextUtils.isEmpty(deviceId)) {
            handleFailure(new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_GET_DEVICEID_ERROR, "get deviceid error"), false, false);
            return;
        }

        device.setDeviceID(deviceId);
        // Steps start only after the device ID is stored, since later requests send it as
        // applianceCode.
        startFirstStep();
    }

    /**
     * Asks the module how many mesh address codes it needs (04 command)
     */
    private void requestDeviceState() {
        byte[] data = new byte[1];
        data[0] = 4;
        // One-byte payload: command 4 on message type 32.
        sendData((byte) 32, data);
    }

    /**
     * 处理04命令返回的请求分配地址码的数量
     */
    private void handleBleToken(byte[] data) {
        // The count is taken from the fourth byte of the reply, e.g. 0x02 gives 2.
        addressCount = data[3];
        SdkLogger.logDebug("addressCount", "" + addressCount);
        requestAddressList();
    }

    /**
     * Request address code
     */
    private void requestAddressList()
    {
        ApiClient client = ApiTypes.getInstance().createClient(ApiTypes.RequestType.Type_MAS, MSClientContext.getInstance().getConfig().serverHost);
        TokenRefreshRequest request = client.parseResponse(ApiPaths.getBcAddressBatchGetPath());
        JsonWrapper body = client.createBody();
        body.putString("homegroupId", bleConfigParams.getHomeGroupId());
        body.putString("applianceCode", device.getDeviceID());//deviceId
        // Asks the server for exactly as many addresses as the module requested.
        body.putInt("count",addressCount);
        request.setBody(body);

        HttpResponse resp = request.sendWithCallback((ExecutorService) null, (MSDataCallback) null).getResponse();
        if (resp != null && resp.getStatusCode() == 200) {
            MideaResponseBody responseBody = (MideaResponseBody) resp.getBody();
            if (responseBody != null && responseBody.getCode() == 0)
            {
                JSONObject data = responseBody.getJson();
                JSONArray addressList = data.optJSONArray("data");
                if (addressList != null)
                {
                    int addressLength = addressList.length();
                    // Replaces any earlier list and keeps the server's order.
                    this.addressList = new ArrayList<String>();
                    for (int i =0 ;i < addressLength;i ++)
                    {
                        this.addressList.add(addressList.optString(i));
                    }

                    proceedToNextStep();
                }
            }else{
                SdkLogger.logDebug("requestMeshKey", resp.toString());
                // Reports the server's code and message when a body exists, otherwise the HTTP
                // status.
                handleFailure(responseBody == null ? new MSErrorMessage(resp.getStatusCode(), resp.getStatusMessage()) : new MSErrorMessage(responseBody.getCode(), responseBody.getMessage()),false, false);
            }
        }else {
            SdkLogger.logDebug("requestMeshKey", "request fail");
            handleFailure(resp == null ? new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_MESH_SEND_NETKEY_ERROR, "request fail") : new MSErrorMessage(resp.getStatusCode(), resp.getStatusMessage()),false, false);
        }
    }

    /**
     * Fetches the mesh key of the home group, then sends the mesh key exchange command
     */
    private void sendBleToken(){
        ApiClient client = ApiTypes.getInstance().createClient(ApiTypes.RequestType.Type_MAS, MSClientContext.getInstance().getConfig().serverHost);

        String path = ApiPaths.getMeshKeyGetPath();
        HashMap<String, String> parameters = ApiClient.loadHeaders(path);
        if (parameters == null) {
            parameters = new HashMap<>();
        }
        // Headers from loadHeaders, or an empty map, are set on the client before the request is
        // built from it.
        client.headers = parameters;
        TokenRefreshRequest request = client.parseResponse(path);
        JsonWrapper body = client.createBody();
        body.putString("homegroupId",bleConfigParams.getHomeGroupId());
        request.setBody(body);
        HttpResponse resp = request.sendWithCallback((ExecutorService) null, (MSDataCallback) null).getResponse();
        if(resp == null || resp.getStatusCode() != 200){
            SdkLogger.logDebug("requestMeshKey", "request fail");
            handleFailure(resp == null ? new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_MESH_SEND_NETKEY_ERROR, "request fail") : new MSErrorMessage(resp.getStatusCode(), resp.getStatusMessage()),false, false);
            return;
        }
        MideaResponseBody responseBody = (MideaResponseBody) resp.getBody();
        if (responseBody == null || responseBody.getCode() != 0){
            SdkLogger.logDebug("requestMeshKey", resp.toString());
            handleFailure(responseBody == null ? new MSErrorMessage(resp.getStatusCode(), resp.getStatusMessage()) : new MSErrorMessage(responseBody.getCode(), responseBody.getMessage()),false, false);
            return;
        }
        JSONObject json = responseBody.getJson();
        // optString yields an empty string when meshkey is absent.
        meshKey = json.optString("meshkey");

        //send mesh key exchange command(05 commond)
        sendMeshExchange();
    }

    /**
     *  send mesh key exchange command
     */
    private void sendMeshExchange()
    {
        try {
            // A room ID that is not numeric throws here, and the catch below turns this into a
            // failure.
            long roomIdLong = Long.valueOf(bleConfigParams.getRoomId());
            int index = 0;

            byte[] roomIdArray = ByteUtils.longToBytes(roomIdLong);
            byte[] meshKeyArray = ByteUtils.stringToBytes(meshKey);

            List<byte[]> addressArrayList = new ArrayList<>();
            int addressLength = 0;
            for (int i = 0; i < addressList.size(); i++) {
                byte[] addressArray = ByteUtils.stringToBytes(addressList.get(i));
                addressLength += addressArray.length;
                addressArrayList.add(addressArray);
            }
            // The length adds 14 bytes for the header and room ID, 3 + key for the key field, and
            // 3 + 2 + addresses for the address field. For example, a 16-byte key and two 2-byte
            // addresses give 22 + 16 + 4 = 42.
            int TOTALLEN = 11 + 6 + 3 + meshKeyArray.length + 2 + addressLength;
            byte[] temp = new byte[TOTALLEN];
            // Six fixed bytes start with 0x05, the command byte that the reply check in
            // onDataReceived matches; the last one, 8, is the room ID length.
            temp[index++] = 0x05;temp[index++] = 0x01;temp[index++] = 0x03;temp[index++] = 0x09;temp[index++] = 0x00;temp[index++] = 0x08;
            System.arraycopy(roomIdArray, 0, temp, index, 8);index += 8;
            // The key field is tagged 0x30 0x02, and its length is held in a single byte.
            temp[index++] = 0x30;temp[index++] = 0x02;temp[index++] = (byte)meshKeyArray.length;
            System.arraycopy(meshKeyArray, 0, temp, index, meshKeyArray.length);index += meshKeyArray.length;
            // The address field length counts the count byte and the total-length byte plus the
            // address bytes, e.g. 4 address bytes give 6.
            temp[index++] = 0x31;temp[index++] = 0x02;temp[index++] = (byte)(addressLength + 2);
            // The count and total length are each one byte, followed by the addresses back to
            // back.
            temp[index++] = (byte)(addressArrayList.size());//count
            temp[index++] = (byte)(addressLength);
            for (int i = 0;i < addressArrayList.size();i ++){
                byte[] addressArray = addressArrayList.get(i);
                System.arraycopy(addressArray, 0, temp, index, addressArray.length);
                index += addressArray.length;
                SdkLogger.logDebug("05command", "address :" + addressList.get(i) + " , toBytes :" + ByteUtils.bytesToHex(addressArray));
            }
            SdkLogger.logDebug("05command","roomId :" + roomIdLong + " , toBytes :" + ByteUtils.bytesToHex(roomIdArray));
            SdkLogger.logDebug("05command","meshKey length :" + meshKeyArray.length);

            SdkLogger.logDebug("05command", "command length :" + temp.length);

            // The module answers with a type-32 message starting with 5, which
            // handleFamilyIdResponse handles.
            sendData((byte) 32, temp);

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while building or sending is reported with this one code and message.
            handleFailure(new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_SEN_FAMILYID_DEVICEID_ERROR, "cast string to long error"), false, false);
        }
    }

    /**
     * process data sent by module
     */
    private void handleFamilyIdResponse(byte[] data) {
        // A zero at index 2 means success, while the error message reports the byte at index 1.
        if (data[2] == 0) {
            proceedToNextStep();
        } else {
            MSErrorMessage errorMSg = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_MESH_SEND_NETKEY_ERROR, "module return error code is" + data[1]);
            handleFailure(errorMSg, false, false);
        }
    }
}
