/*
 * Turns a query or control request for an MSDevice into an encoded command and posts it through
 * the WAN transparent-send API. Each request is queued on one shared single-thread executor, so
 * encoding starts one request at a time, in the order submitted. Queries go through
 * LuaManager.encodeQuery with a TransparentDataCallback. Control requests read the cached state
 * from DeviceRegistry and go through encodeControl with a WanResponseCallback2. Both callbacks
 * pass the encoded hex back into sendWanCommand, which encrypts it and sends it with a
 * WanDataCallback; when no state is cached yet, a state query runs first and RetryQueryCallback
 * replays the control request afterwards.
 */
package com.branoro.iot.msmart.control;

import com.branoro.iot.msmart.MSClientContext;
import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.MSDeviceControlManager;
import com.branoro.iot.msmart.common.WifiDatagram;
import com.branoro.iot.msmart.common.utils.ApiPaths;
import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.crypto.AesCipher;
import com.branoro.iot.msmart.entity.MSDevice;
import com.branoro.iot.msmart.entity.MSDeviceState;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.lua.LuaManager;
import com.branoro.iot.msmart.network.ApiClient;
import com.branoro.iot.msmart.network.ApiTypes;
import com.branoro.iot.msmart.network.JsonWrapper;
import com.branoro.iot.msmart.http.request.TokenRefreshRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class DeviceCommandSender {
    /**
     * Static and initialized before INSTANCE, so it already exists when the instance is built.
     * Because it has only one thread, a task that blocks holds up every request queued behind it.
     */
    public static ExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    public static final DeviceCommandSender INSTANCE = new DeviceCommandSender();
    /**
     * Captured once, when INSTANCE is built during class initialization. The send methods read the
     * two token parts from it as the inputs to the cipher.
     */
    public MSClientContext sdk = MSClientContext.getInstance();
    public LuaManager client = LuaManager.getInstance();

    public static DeviceCommandSender getInstance() {
        return INSTANCE;
    }

    public static MSClientContext getClientContext(DeviceCommandSender sender) {
        return sender.sdk;
    }

    /**
     * Static bridge that lets RetryQueryCallback reach the private control path once its state
     * query has finished.
     */
    public static void dispatchDevice(DeviceCommandSender sender, MSDevice device, boolean isNeedRsp, Map params,
                                      MSDataCallback callback) {
        sender.sendDeviceStateQuery(device, isNeedRsp, params, callback);
    }

    /**
     * Mode 1 sends a plain state query with params. Any other mode goes down the control path,
     * which needs a cached state to encode against. The presence check here uses
     * MSDeviceControlManager, while sendWithState later reads the state from DeviceRegistry.
     */
    public void queryDeviceState(int mode, MSDevice device, boolean isNeedRsp, Map params,
                                 MSDataCallback<MSDeviceState> callback) {
        if (mode == 1) {
            queryDeviceStateAsync(device, isNeedRsp, params, callback);
        } else {
            MSDeviceControlManager manager = MSDeviceControlManager.getInstance();
            if (manager.getDeviceState(device.getDeviceID()) == null) {
                // Query the current state first, then send the command against it
                queryDeviceStateAsync(device, isNeedRsp, null, new RetryQueryCallback(this, device, isNeedRsp, params, callback));
            } else {
                sendDeviceStateQuery(device, isNeedRsp, params, callback);
            }
        }
    }

    /**
     * Only schedules the work: the caller returns before encoding starts, and the result arrives
     * on the callback.
     */
    private void queryDeviceStateAsync(MSDevice device, boolean isNeedRsp, Map params, MSDataCallback<MSDeviceState> callback) {
        SdkLogger.logDebug("The queryDeviceState transparent data isNeedRsp = " + isNeedRsp);
        executor.execute(() -> {
            sendDeviceData(device, params, callback, isNeedRsp);
        });
    }

    /**
     * Builds the query from the device's type, subtype, SN, enterprise code and product ID.
     * TransparentDataCallback receives the encoded hex and forwards it to sendWanCommand, using
     * the device ID as the appliance code.
     */
    private void sendDeviceData(MSDevice device, Map params, MSDataCallback callback, boolean isNeedRsp) {
        client.encodeQuery(device.getDeviceType(),
                device.getDeviceSubtype(),
                device.getDeviceSN(),
                device.getDeviceEnterpriseCode(),
                device.getSmartProductId(),
                params,
                new TransparentDataCallback(this, callback, isNeedRsp, device));
    }

    /**
     * Same scheduling as queryDeviceStateAsync, but it feeds the control path.
     */
    private void sendDeviceStateQuery(MSDevice device, boolean isNeedRsp, Map params,
                                      MSDataCallback<MSDeviceState> callback) {
        SdkLogger.logDebug("The queryDeviceState transparent data isNeedRsp = " + isNeedRsp + "  suborder = ");
        executor.execute(() -> {
            sendWithState(device, params, callback, isNeedRsp);
        });
    }

    /**
     * Passes the device's cached state map to encodeControl together with params, so the command
     * is encoded against the current state. msDeviceState is used without a null check, so this
     * path expects a state to be registered for the device ID.
     */
    private void sendWithState(MSDevice device, Map params, MSDataCallback callback,
                               boolean isNeedRsp) {
        DeviceRegistry deviceRegistry = DeviceRegistry.getInstance();
        MSDeviceState msDeviceState = deviceRegistry.getState(device.getDeviceID());
        Map stateMap = msDeviceState.getStateMap();
        client.encodeControl(device.getDeviceType(),
                device.getDeviceSubtype(),
                device.getDeviceSN(),
                device.getDeviceEnterpriseCode(),
                device.getSmartProductId(),
                params,
                stateMap,
                new WanResponseCallback2(this, callback, isNeedRsp, device));
    }

    /**
     * Instance form of sendWanCommand, with the same null check and the same request body. The
     * caller's callback is wrapped in TransparentDataCallback2 before it reaches WanDataCallback.
     */
    private void sendWanPayload(boolean isNeedRsp, String subOrder, byte[] payload,
                                MSDataCallback<MSDeviceState> callback) {
        if (payload == null) {
            int code = MSErrorCode.getErrCode(MSErrorCode.BusinessCode.TRANSPORT,
                    MSErrorCode.SrcCode.SRC_SDK,
                    MSErrorCode.TransportErrorCode.CODE_PROTOCOL_ILLEGAL);
            MSErrorMessage errorMessage = new MSErrorMessage(code,
                    "Data illegal", null);
            SdkLogger.logError("Send data by wan failed,device response protocol illegal: " + payload);
            callback.onError(errorMessage);
            return;
        }
        TransparentDataCallback2 dataCallback = new TransparentDataCallback2(this, isNeedRsp, subOrder, callback);
        if (payload != null) {
            ApiClient apiClient = ApiTypes.getInstance().createClient(MSClientContext.getInstance().getWorkMode(),
                    MSClientContext.getInstance().getConfig().serverHost);
            MSClientContext.getInstance();
            TokenRefreshRequest request = apiClient.parseResponse(ApiPaths.getEmsTransparentSendPath());
            JsonWrapper body = apiClient.createBody();
            body.putString("applianceCode", subOrder);
            body.putBoolean("waitResp", isNeedRsp);
            byte[] source = payload;
            String resp = ByteUtils.bytesToHex(source);
            SdkLogger.logInfo("senddata", "senddata=" + resp);
            AesCipher.init();
            byte[] encrypted = AesCipher.encrypt(resp.getBytes(),
                    sdk.getTokenPartOneBytes(),
                    sdk.getTokenPartTwoBytes());
            String b64 = ByteUtils.bytesToBase64(encrypted);
            body.putString("order", b64);
            body.putString("timestamp", "true");
            body.putString("isFull", "false");
            request.setTimeout(10, TimeUnit.SECONDS);
            request.setBody(body);
            String reqId = body.getString("reqId", "");
            Map signedFields = new HashMap();
            signedFields.put("request_id", reqId);
            request.sendWithCallback(null,
                    new WanDataCallback(this, isNeedRsp, dataCallback, reqId, signedFields));
            return;
        }
        int i = MSErrorCode.getErrCode(MSErrorCode.BusinessCode.TRANSPORT,
                MSErrorCode.SrcCode.SRC_SDK,
                MSErrorCode.TransportErrorCode.CODE_PROTOCOL_ILLEGAL);
        MSErrorMessage errorMessage = new MSErrorMessage(i,
                "Data illegal", null);
        SdkLogger.logError("Send data by wan failed,device response protocol illegal: " + payload);
        dataCallback.onError(errorMessage);
    }

    /**
     * Like sendWanPayload, but it has no leading null check and hands callback to WanDataCallback
     * unwrapped, typed for WifiDatagram results. A null payload skips the block and reaches the
     * protocol-illegal error below.
     */
    private void sendWanRaw(boolean isNeedRsp, String subOrder, byte[] payload,
                            MSDataCallback<WifiDatagram> callback) {

        if (payload != null) {
            ApiClient apiClient = ApiTypes.getInstance().createClient(MSClientContext.getInstance().getWorkMode(),
                    MSClientContext.getInstance().getConfig().serverHost);
            MSClientContext.getInstance();
            TokenRefreshRequest request = apiClient.parseResponse(ApiPaths.getEmsTransparentSendPath());
            JsonWrapper body = apiClient.createBody();
            body.putString("applianceCode", subOrder);
            body.putBoolean("waitResp", isNeedRsp);
            byte[] source = payload;
            String resp = ByteUtils.bytesToHex(source);
            SdkLogger.logInfo("senddata", "senddata=" + resp);
            AesCipher.init();
            byte[] encrypted = AesCipher.encrypt(resp.getBytes(),
                    sdk.getTokenPartOneBytes(),
                    sdk.getTokenPartTwoBytes());
            String b64 = ByteUtils.bytesToBase64(encrypted);
            body.putString("order", b64);
            body.putString("timestamp", "true");
            body.putString("isFull", "false");
            request.setTimeout(10, TimeUnit.SECONDS);
            request.setBody(body);
            String reqId = body.getString("reqId", "");
            Map signedFields = new HashMap();
            signedFields.put("request_id", reqId);
            request.sendWithCallback(null,
                    new WanDataCallback(this, isNeedRsp, callback, reqId, signedFields));
            return;
        }
        // The transport business code, the SDK source and the protocol-illegal code are combined
        // into one error number.
        int i = MSErrorCode.getErrCode(MSErrorCode.BusinessCode.TRANSPORT,
                MSErrorCode.SrcCode.SRC_SDK,
                MSErrorCode.TransportErrorCode.CODE_PROTOCOL_ILLEGAL);
        MSErrorMessage errorMessage = new MSErrorMessage(i,
                "Data illegal", null);
        SdkLogger.logError("Send data by wan failed,device response protocol illegal: " + payload);
        callback.onError(errorMessage);
    }

    /**
     * Builds and posts one WAN transparent-send request. The appliance code is subOrder, which
     * both encoder callbacks fill with the device ID, and waitResp carries isNeedRsp.
     */
    public static void sendWanCommand(DeviceCommandSender sender, boolean isNeedRsp, String subOrder, short cmd, byte[] payload, MSDataCallback callback) {
        // A null payload, for example hex from the encoder that did not convert, fails at once
        // with a protocol-illegal error on the caller's callback. No client or request is created
        // in that case.
        if (payload == null) {
            int i = MSErrorCode.getErrCode(MSErrorCode.BusinessCode.TRANSPORT,
                    MSErrorCode.SrcCode.SRC_SDK,
                    MSErrorCode.TransportErrorCode.CODE_PROTOCOL_ILLEGAL);
            MSErrorMessage errorMessage = new MSErrorMessage(i,
                    "Data illegal", null);
            SdkLogger.logError("Send data by wan failed,device response protocol illegal: " + payload);
            callback.onError(errorMessage);
            return;
        }
        // Wraps the caller's callback so that WanDataCallback reports through
        // TransparentDataCallback2 rather than straight to the caller.
        TransparentDataCallback2 tCallback = new TransparentDataCallback2(sender, isNeedRsp, subOrder, callback);
        if (payload != null) {
            // A new client is built on each call from the current work mode and server host, so a
            // change to either applies to the next command.
            ApiClient apiClient = ApiTypes.getInstance().createClient(MSClientContext.getInstance().getWorkMode(),
                    MSClientContext.getInstance().getConfig().serverHost);
            MSClientContext.getInstance();
            TokenRefreshRequest request = apiClient.parseResponse(ApiPaths.getEmsTransparentSendPath());
            JsonWrapper body = apiClient.createBody();
            body.putString("applianceCode", subOrder);
            body.putBoolean("waitResp", isNeedRsp);
            byte[] source = payload;
            // The payload is hex-encoded first, and the characters of that string are encrypted
            // rather than the raw bytes. A 2-byte payload becomes a 4-character string and so 4
            // plaintext bytes.
            String resp = ByteUtils.bytesToHex(source);
            SdkLogger.logInfo("senddata", "senddata=" + resp);
            // The cipher is initialized before every encryption. The two token parts from the
            // client context are passed as its inputs, so sending relies on the context holding
            // token data.
            AesCipher.init();
            byte[] encrypted = AesCipher.encrypt(resp.getBytes(),
                    sender.sdk.getTokenPartOneBytes(),
                    sender.sdk.getTokenPartTwoBytes());
            // Base64 turns the ciphertext into text so it can go in the JSON "order" field.
            String b64 = ByteUtils.bytesToBase64(encrypted);
            body.putString("order", b64);
            // These two flags are sent as the strings "true" and "false", not as JSON booleans
            // like waitResp.
            body.putString("timestamp", "true");
            body.putString("isFull", "false");
            // The server call gives up after 10 seconds.
            request.setTimeout(10, TimeUnit.SECONDS);
            request.setBody(body);
            // The request ID is read back from the body built by createBody; an absent key yields
            // an empty string. It is passed to WanDataCallback both directly and as request_id in
            // signedFields.
            String reqId = body.getString("reqId", "");
            Map signedFields = new HashMap();
            signedFields.put("request_id", reqId);
            request.sendWithCallback(null,
                    new WanDataCallback(sender, isNeedRsp, tCallback, reqId, signedFields));
            return;
        }
        int i = MSErrorCode.getErrCode(MSErrorCode.BusinessCode.TRANSPORT,
                MSErrorCode.SrcCode.SRC_SDK,
                MSErrorCode.TransportErrorCode.CODE_PROTOCOL_ILLEGAL);
        MSErrorMessage errorMessage = new MSErrorMessage(i,
                "Data illegal", null);
        SdkLogger.logError("Send data by wan failed,device response protocol illegal: " + payload);
        tCallback.onError(errorMessage);
    }
}
