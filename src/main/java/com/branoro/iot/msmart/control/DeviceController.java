/*
 * Entry point for sending commands and raw bytes to a device through the cloud. Each public method
 * wraps its work in a task or callback and posts it to one shared single-thread executor, so
 * queued work runs one item at a time in submission order. Control first needs a cached device
 * state: when the registry has none, a lua query runs first, and QueryStatusCallback then queues
 * the real control. Every outgoing payload ends in sendWanRequest, which hex-encodes the bytes,
 * encrypts them with the two client token parts, and posts them with a 10-second timeout, routing
 * the reply through WanResponseCallback to the given action.
 */
package com.branoro.iot.msmart.control;

import com.branoro.iot.msmart.MSClientContext;
import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.common.WifiDatagram;
import com.branoro.iot.msmart.common.utils.ApiPaths;
import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.crypto.AesCipher;
import com.branoro.iot.msmart.entity.DataExtrasBean;
import com.branoro.iot.msmart.entity.MSDevice;
import com.branoro.iot.msmart.entity.MSDeviceState;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.lua.LuaManager;
import com.branoro.iot.msmart.network.ApiClient;
import com.branoro.iot.msmart.network.ApiTypes;
import com.branoro.iot.msmart.network.JsonWrapper;
import com.branoro.iot.msmart.http.request.TokenRefreshRequest;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Device controller
 */
public final class DeviceController {
    /**
     * Built when the class loads, so the client context and lua manager singletons are fetched at
     * that moment.
     */
    public static final DeviceController instance = new DeviceController();
    /**
     * Static and single-threaded: a slow task delays every later control, query or send across all
     * controllers.
     */
    public static ExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    public LuaManager cache;
    public MSClientContext client;

    public DeviceController() {
        client = MSClientContext.getInstance();
        cache = LuaManager.getInstance();
    }

    public static DeviceController getInstance() {
        return instance;
    }

    public static LuaManager getCache(DeviceController controller) {
        return controller.cache;
    }

    public static MSClientContext getClient(DeviceController controller) {
        return controller.client;
    }

    public static ExecutorService getExecutor() {
        return executor;
    }

    /**
     * Control a device, querying its state first when none is cached
     *
     * @param msDevice Target device
     * @param statusMap Status
     * @param callback Control callback
     */
    public void control(MSDevice msDevice, Map statusMap, MSDataCallback<MSDeviceState> callback) {
        // The registry is keyed by SN. This check decides between querying first and controlling
        // directly, and ControlTask repeats the lookup later.
        MSDeviceState msDeviceState = DeviceRegistry.getInstance().getStateBySn(msDevice.getDeviceSN());
        if (null == msDeviceState) {
            // Check status before control
            SdkLogger.logDebug("The current device status is null before control. try query status");
            // Passes a null map with query mode on. The original status map and callback are kept
            // in QueryStatusCallback until the query reports back.
            dispatchControl(msDevice, true, null, new QueryStatusCallback(this, msDevice, statusMap, callback));
        } else {
            SdkLogger.logDebug("The current device status is not null before control.");
            // Control device
            ControlTask controlTask = new ControlTask(msDevice, false, statusMap, callback);
            // The state may still change before the task runs. ControlTask looks it up again and
            // reports CODE_NO_CACHE_STATE if it has gone.
            executor.execute(controlTask);
        }
    }

    /**
     * Run the lua request for a status map on the executor
     *
     * @param msDevice Target device
     * @param statusMap Status
     * @param callback Result callback
     */
    public void controlAsync(MSDevice msDevice, Map statusMap, MSDataCallback<byte[]> callback) {
        // Returns at once, and the encoded result arrives through the callback chain on the
        // executor thread.
        ControlRequestTask requestTask = new ControlRequestTask(this, msDevice, statusMap, callback);
        executor.execute(requestTask);
    }

    /**
     * Create control requst
     */
    public void sendControlRequest(MSDevice msDevice, Map appControl, boolean useLua, MSDataCallback<byte[]> callback) {
        // Only queues the work. The useLua flag and the map travel with the task.
        StateQueryTask2 queryTask = new StateQueryTask2(this, useLua, msDevice, callback, appControl);
        executor.execute(queryTask);
    }

    /**
     * Query status for control
     */
    public void dispatchControl(MSDevice msDevice, boolean useLua, Map mapState, MSDataCallback<MSDeviceState> callback) {
        // True runs a lua-encoded query through ControlTask. False reads the cached state from the
        // registry and returns it directly, which may be null.
        if (useLua) {
            ControlTask controlTask = new ControlTask(msDevice, true, mapState, callback);
            executor.execute(controlTask);
        } else {
            StateQueryTask queryTask = new StateQueryTask(this, msDevice, callback);
            executor.execute(queryTask);
        }
    }

    /**
     * Send raw data with no parse device
     *
     * @param msDevice Target device
     * @param msData   Send data
     * @param callback Response callback
     */
    public void sendRaw(MSDevice msDevice, byte[] msData, MSDataCallback<byte[]> callback) {
        // The command type passed here is 0. The response datagram is reduced to its payload bytes
        // before reaching the caller.
        sendWanData(0, msDevice.getDeviceID(), msData, new RawDataCallback(this, callback));
    }

    /**
     * Send raw data with no parse device
     *
     * @param msDevice Target device
     * @param msData   Send data
     * @param callback Response callback
     */
    public void sendRawWithExtras(MSDevice msDevice, byte[] msData, MSDataCallback<DataExtrasBean> callback) {
        sendWanData(0, msDevice.getDeviceID(), msData, new ExtrasDataCallback(this, callback));
    }

    /**
     * Send raw data with no parse device
     *
     * @param msDevice Target device
     * @param msData   Send data
     * @param callback Response callback
     */
    public void sendRawForMap(MSDevice msDevice, byte[] msData, MSDataCallback<Map<String, Object>> callback) {
        // Unlike the other raw sends, this one is queued on the executor, and the send happens
        // inside SendDataTask.
        SendDataTask sendDatagram = new SendDataTask(this, msDevice, msData, callback);
        executor.execute(sendDatagram);
    }

    /**
     * Static bridge that lets the inner tasks and the other classes in this package reach the
     * private send path.
     */
    public static void sendWanDataStatic(DeviceController controller, int cmdType, String devId, byte[] aesData,
                                         MSDataCallback wanAction) {
        controller.sendWanData(cmdType, devId, aesData, wanAction);
    }

    /**
     * Send wan data
     *
     * @param cmdType   Command type
     * @param devId     Device id
     * @param aesData   Data
     * @param wanAction Response callback
     */
    private void sendWanData(int cmdType, String devId, byte[] aesData, MSDataCallback<WifiDatagram> wanAction) {
        // Forwards the device id, data and action. The command type goes no further than this
        // call.
        sendWanRequest(devId, aesData, wanAction);
    }

    /**
     * Send data by wan
     *
     * @param applianceCode device id
     * @param pass_through_data data
     * @param wanAction Response callback
     */
    private void sendWanRequest(String applianceCode,
                                byte[] pass_through_data,
                                MSDataCallback<WifiDatagram> wanAction) {
        // A null payload fails at once with a transport-wrapped CODE_PROTOCOL_ILLEGAL, and no
        // request is built.
        if (null == pass_through_data) {
            // Receive data illegal
            int errCode = MSErrorCode.getErrCode(MSErrorCode.BusinessCode.TRANSPORT,
                    MSErrorCode.SrcCode.SRC_SDK,
                    MSErrorCode.TransportErrorCode.CODE_PROTOCOL_ILLEGAL);
            MSErrorMessage worseMsg = new MSErrorMessage(errCode, "Data illegal", null);
            SdkLogger.logError("Send data by wan failed,device response protocol illegal: " + pass_through_data);
            wanAction.onError(worseMsg);
            return;
        }

        // Build request
        ApiClient apiClient = ApiTypes.getInstance().createClient(
                MSClientContext.getInstance().getWorkMode(),
                MSClientContext.getInstance().getConfig().serverHost);
        // The client and path are both chosen by the current work mode, and the host comes from
        // the client configuration.
        TokenRefreshRequest transparentSend = apiClient.parseResponse(
                ApiPaths.getTransparentSendPath(MSClientContext.getInstance().getWorkMode()));
        // The body comes from the client's createBody. The reqId read below is taken from it, with
        // an empty string when absent.
        JsonWrapper requestBodyMap = apiClient.createBody();
        requestBodyMap.putString("applianceCode", applianceCode);

        // The payload is sent as a hex string. It is encrypted as that text's bytes, not as the
        // raw bytes, then Base64-encoded into the order field.
        String aesReq = ByteUtils.toHexString(pass_through_data);
        SdkLogger.logInfo("senddata", "senddata=" + aesReq);
        // Runs init before each encryption, and encrypt then uses both token parts held by the
        // client context.
        AesCipher.init();
        requestBodyMap.putString("order", ByteUtils.bytesToBase64(
                AesCipher.encrypt(
                        aesReq.getBytes(),
                        client.getTokenPartOneBytes(),
                        client.getTokenPartTwoBytes()
                )));
        // Both flags go out as the strings "true" and "false", not as JSON booleans.
        requestBodyMap.putString("timestamp", "true");
        requestBodyMap.putString("isFull", "false");
        transparentSend.setTimeout(10, TimeUnit.SECONDS);
        transparentSend.setBody(requestBodyMap);
        // The same request id is given to the response callback and placed in the extras map under
        // request_id, so the reply can be tied to this request.
        final String reqId = requestBodyMap.getString("reqId", "");
        Map<String, Object> extrasMap = new HashMap<>();
        extrasMap.put("request_id", reqId);
        // Asynchronous: this method returns before the reply arrives, and success or failure
        // reaches wanAction only through WanResponseCallback.
        transparentSend.sendWithCallback(
                null,
                new WanResponseCallback(
                        this,
                        reqId,
                        wanAction,
                        extrasMap
                ));
    }

    /**
     * Inner task that turns a device and map into a lua-encoded payload. In query mode it encodes
     * a status query. Otherwise it encodes a control from the map merged against the cached state,
     * and LuaRequestCallback carries the result onward. An absent cached state fails before
     * anything is encoded.
     */
    @NBSInstrumented
    public final class ControlTask implements Runnable {
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
        public DeviceController controller = DeviceController.this;
        public MSDevice device;
        public Map map;
        public MSDataCallback<MSDeviceState> callback;
        /**
         * True selects the query encoding, and false selects the control encoding that needs a
         * cached state.
         */
        public boolean setMode = false;

        public ControlTask(MSDevice msDevice, boolean isUseLua, Map mapControl, MSDataCallback<MSDeviceState> callback) {
            device = msDevice;
            setMode = isUseLua;
            map = mapControl;
            this.callback = callback;
        }

        /**
         * Get task call back
         *
         * @return Call back
         */
        public static MSDataCallback getCallback(ControlTask task) {
            return task.callback;
        }

        /**
         * Get task device
         *
         * @return MSDevice
         */
        public static MSDevice getDevice(ControlTask task) {
            return task.device;
        }

        /**
         * Send control data
         *
         * @param msControl Control data
         */
        public void sendPayload(byte[] msControl) {
            // The command type is 1 in query mode and 2 in control mode. The reply goes to a
            // TransparentResponseCallback built around this task.
            DeviceController.sendWanDataStatic(controller, setMode ? 1 : 2, device.getDeviceID(), msControl,
                    new TransparentResponseCallback(this));
        }

        @Override
        public void run() {
            NBSRunnableInstrumentation.preRunMethod(this);
            // The map given to the query may be null when this task was queued by control() for a
            // device with no cached state.
            if (setMode) {
                // Query status before control;
                DeviceController.getCache(controller).encodeQuery(device.getDeviceType(),
                        device.getDeviceSubtype(),
                        device.getDeviceSN(),
                        device.getDeviceEnterpriseCode(),
                        device.getSmartProductId(),
                        map,
                        new LuaRequestCallback(this));
            } else {
                // Last status
                MSDeviceState deviceState = DeviceRegistry.getInstance().getStateBySn(device.getDeviceSN());
                // Reports a transport-wrapped CODE_NO_CACHE_STATE to the caller and encodes
                // nothing.
                if (null == deviceState) {
                    int errCode = MSErrorCode.getErrCode(MSErrorCode.BusinessCode.TRANSPORT,
                            MSErrorCode.SrcCode.SRC_SDK,
                            MSErrorCode.TransportErrorCode.CODE_NO_CACHE_STATE);
                    MSErrorMessage msMessage = new MSErrorMessage(errCode, "MSDevice running status is null", null);
                    SdkLogger.logError("Get device control protocol failed: " + msMessage.toString());
                    callback.onError(msMessage);
                } else {
                    // The last cached state map is passed along with the requested map, so the
                    // encoding can build on the current device state.
                    DeviceController.getCache(controller).encodeControl(device.getDeviceType(),
                            device.getDeviceSubtype(),
                            device.getDeviceSN(),
                            device.getDeviceEnterpriseCode(),
                            device.getSmartProductId(),
                            map,
                            deviceState.getStateMap(),
                            new LuaRequestCallback(this));
                }
            }
            NBSRunnableInstrumentation.sufRunMethod(this);
        }
    }
}
