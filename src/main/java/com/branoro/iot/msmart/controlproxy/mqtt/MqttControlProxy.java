/*
 * Bridges one appliance to an MQTT broker through the shared ControlProxyManager: notifyComplete
 * connects, the ProxyListenerAdapter registered in the constructor turns the connect event into a
 * permission request, and the answer on the permission response topic either starts the heartbeat
 * and online report or fails the proxy. A runnable posted on a private handler thread acts as the
 * timeout for that permission round trip, and notifyFail and notifyError clear every pending
 * message on that thread, which also stops the heartbeat loop. Device data goes out through
 * onDataReceived and comes in through dealTransmitReport, which hands it to callback.writeBleData.
 * Outgoing JSON bodies are built from model objects, serialised with Gson and sent as UTF-8.
 */
package com.branoro.iot.msmart.controlproxy.mqtt;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.MSClientContext;
import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.MSInterface;
import com.branoro.iot.msmart.controlproxy.ControlProxy;
import com.branoro.iot.msmart.controlproxy.IControlProxyCallback;
import com.branoro.iot.msmart.controlproxy.model.Batch;
import com.branoro.iot.msmart.controlproxy.model.CommandRequest;
import com.branoro.iot.msmart.controlproxy.model.DeviceConfig;
import com.branoro.iot.msmart.controlproxy.model.Envelope;
import com.branoro.iot.msmart.controlproxy.model.Record;
import com.branoro.iot.msmart.controlproxy.model.TemplateConfig;
import com.branoro.iot.msmart.entity.MSErrorMessage;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class MqttControlProxy extends ControlProxy {

    /**
     * Milliseconds before the timeout posted by requestPermission fails the proxy; it is static,
     * so a change applies to later requests of every instance.
     */
    public static int retryDelayMs = 10000;

    public ProxyListener listener;
    public Gson gson;
    public ControlProxyManager proxyManager;
    public String proxyTopic;
    public long applianceCode;
    /**
     * Bound to the HandlerThread started in the constructor; it holds both the permission timeout
     * and the heartbeat loop, so clearing its queue stops both.
     */
    public Handler handler;
    /**
     * Last flags value taken from a matching permission record; stays -1 until the first such
     * response.
     */
    public int permissionState;
    /**
     * Runs onRequestTimeout; requestPermission posts it and handlePermissionResponse removes it.
     */
    public Runnable heartbeatTask;
    /**
     * Seconds between pings, read from the matching record's count; scheduleHeartbeat multiplies
     * by 1000, so 30 gives a 30000 ms delay.
     */
    public int heartbeatIntervalSec;

    /**
     * Seeded from the clock; its absolute values are appended to the current millis to build
     * message, session, device and template ids.
     */
    public Random random = new Random(System.currentTimeMillis());

    public MqttControlProxy(String applianceCode, String authToken, String proxyTopic, IControlProxyCallback callback) {
        super(applianceCode, authToken, callback);
        this.gson = new Gson();
        this.permissionState = -1;
        // A non-numeric code is logged and leaves applianceCode at its default 0, so later record
        // and id comparisons match only 0.
        try {
            this.applianceCode = Long.valueOf(applianceCode);
        } catch (Exception e) {
            e.printStackTrace();
            SdkLogger.logError(logTag, "applianceCode is no long value = " + applianceCode);
        }
        this.proxyTopic = proxyTopic;
        proxyManager = ControlProxyManager.getInstance();
        this.listener = new ProxyListenerAdapter(this);
        // Registering in the constructor lets connect and message events reach this proxy from
        // creation on; notifyError is where the listener is removed.
        proxyManager.addListener(listener);
        heartbeatTask =() -> onRequestTimeout();
        // Each proxy owns its own thread, named after its hash code; notifyError quits its looper.
        HandlerThread thread = new HandlerThread("MqttProxy" + hashCode());
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * Points the manager at proxyTopic, sets state 2 and connects with client options; a nonzero
     * result from connect sends the permission request straight away instead of waiting for
     * onConnected.
     */
    @Override
    public final void notifyComplete() {
        SdkLogger.logDebug(logTag, "enableProxy");
        proxyManager.setServerUrl(proxyTopic);
        Map<String, String> mapOptions = new HashMap();
        mapOptions.put("clientType", "2");
        mapOptions.put("src", "Android");
        mapOptions.put("srcVersion", MSInterface.getInstance().getSDKVersion());
        mapOptions.put("userToken", MSClientContext.getInstance().getToken());
        mapOptions.put("appId", MSClientContext.getInstance().getConfig().appId);
        setState(2);
        int code = proxyManager.connect(MSClientContext.getInstance().getAppContext(), mapOptions);
        if (code != 0) {
            requestPermission();
        }
    }

    /**
     * Tears down in a set order: pending timeout and heartbeat are dropped and the looper quit
     * first so neither fires afterwards, then an offline status and a permission request with
     * offset 1 are published, the listener is removed and the owner is told through notifyFail. A
     * null message becomes code 0 with empty text.
     */
    @Override
    public final void notifyError(MSErrorMessage message) {
       handler.removeCallbacksAndMessages(null);
       handler.getLooper().quit();
        SdkLogger.logDebug(logTag, "disableProxy");
        sendDeviceStatus(false, new DeviceOfflineCallback(this));
        sendPermissionRequest(1, new PermissionDisableCallback(this));
        if (message == null) {
            message = new MSErrorMessage(0, "");
        }
        proxyManager.removeListener(listener);
        notifyFail(message);
    }

    /**
     * Forwards the raw bytes unchanged to the native report topic with headers naming this
     * deviceId plus a new msgId and timestamp; for example millis 1000 and random 42 give msgId
     * "100042". Send results are only logged.
     */
    @Override
    public final void onDataReceived(byte[] data) {
        Map localTcpSuccess = new HashMap();
        localTcpSuccess.put("deviceId", deviceId);
        localTcpSuccess.put("msgId", String.valueOf(System.currentTimeMillis()) + Math.abs(random.nextLong()));
        localTcpSuccess.put("timestamp", String.valueOf(System.currentTimeMillis()));
        proxyManager.publish(ProxyTopics.deviceReportNativeTopic, "application/octet-stream", 2, data, localTcpSuccess, new ReportStatusCallback(this));
    }

    @Override
    public final void queryStatus(byte[] data, MSDataCallback<Map<String, Object>> callback) { }
    @Override
    public final void sendCommand(int command, Map headers, Map data, MSDataCallback<byte[]> callback) { }

    private void isIdle() {
        listener = new ProxyListenerAdapter(this);
        proxyManager.addListener(listener);
        heartbeatTask =() -> onRequestTimeout();
    }

    private void notifyComplete2() {
        SdkLogger.logDebug(logTag, "notifyComplete");
        setState(1);
        callback.onComplete(this);
    }

    /**
     * Static entry point that lets the callback classes reach the private notifyFail.
     */
    public static void notifyFailure(MqttControlProxy proxy, MSErrorMessage message) {
        proxy.notifyFail(message);
    }

    /**
     * Clears every pending handler message, stopping both the permission timeout and the heartbeat
     * loop, then sets state 0 and passes the error to the owner callback.
     */
    private void notifyFail(MSErrorMessage message) {
        handler.removeCallbacksAndMessages(null);
        SdkLogger.logDebug(logTag, "notifyFail = " + message.toString());
        setState(0);
        callback.onError(message);
    }

    public static void requestProxyPermission(MqttControlProxy proxy) {
        proxy.requestPermission();
    }

    /**
     * The timeout is posted before publishing, so a request that never gets an answer still fails
     * the proxy after retryDelayMs; offset 0 is used here and offset 1 in notifyError. A send
     * failure fails the proxy at once through PermissionRequestCallback.
     */
    private void requestPermission() {
        handler.postDelayed(heartbeatTask, retryDelayMs);
        sendPermissionRequest(0, new PermissionRequestCallback(this));
    }

    private void disableProxyPermission() {
        sendPermissionRequest(1, new PermissionDisableCallback(this));
    }

    /**
     * Fails the proxy with the MQTT connect transport code when no permission response removed the
     * timeout in time.
     */
    private void onRequestTimeout() {
        notifyFail(new MSErrorMessage(MSErrorCode.TransportErrorCode.CODE_TRANSPORT_MQTT_CONNECT, "mqtt request time out"));
    }

    public static void reportSubDeviceMetaDataFor(MqttControlProxy proxy) {
        proxy.reportSubDeviceMetaData();
    }

    /**
     * Publishes a single slot whose timestamp field holds applianceCode, with a 0 to 0 range and
     * status 0; the deviceId here is a new random id, not the proxy's deviceId, and no headers are
     * sent.
     */
    private void reportSubDeviceMetaData() {
        SdkLogger.logDebug(logTag, "reportSubDeviceMetaData");
        List<DeviceConfig.Slot> entries = new ArrayList();
        DeviceConfig.Slot entry = new DeviceConfig.Slot();
        entry.timestamp = applianceCode;
        DeviceConfig.Range range = new DeviceConfig.Range();
        range.min = 0;
        range.max = 0;
        entry.range = range;
        entries.add(entry);
        DeviceConfig config = new DeviceConfig();
        config.deviceId = String.valueOf(System.currentTimeMillis()) + Math.abs(random.nextLong());
        config.status = 0;
        config.entries = entries;
        proxyManager.publish(ProxyTopics.subdevicesMetadataTopic, "application/json", 2, gson.toJson(config).getBytes(StandardCharsets.UTF_8), null, new SubDeviceMetaCallback(this));
    }

    /**
     * Posts one sendHeartbeatNow after heartbeatIntervalSec seconds; because that method calls
     * back here, pings repeat until the handler queue is cleared.
     */
    private void scheduleHeartbeat() {
        SdkLogger.logDebug(logTag, "sendHeartbeat = ");
        handler.postDelayed(() ->sendHeartbeatNow(), heartbeatIntervalSec * 1000);
    }

    private void sendHeartbeat() {
        SdkLogger.logDebug(logTag, "sendHeartbeatMessage = ");
        proxyManager.publish(ProxyTopics.proxyPermissionsPingTopic, "", 0, null, null, new HeartbeatCallback(this));
        scheduleHeartbeat();
    }

    /**
     * Wraps applianceCode in a single record, stores optType in the batch offset and a new session
     * id in the envelope, and publishes the JSON; the reply is parsed into the same Envelope type
     * by handlePermissionResponse.
     */
    private void sendPermissionRequest(int optType, MSCallback callback) {
        SdkLogger.logDebug(logTag, "optProxyPermission  optType = " +optType);
        Record record = new Record();
        record.timestamp = applianceCode;
        List<Record> records = new ArrayList<>();
        records.add(record);
        Batch batch = new Batch();
        batch.records = records;
        batch.offset = optType;
        Envelope envelope = new Envelope();
        envelope.sessionId = String.valueOf(System.currentTimeMillis()) + Math.abs(random.nextLong());;
        envelope.flags = 0;
        envelope.batch = batch;
        proxyManager.publish(ProxyTopics.proxyPermissionsRequestTopic, "application/json", 2, gson.toJson(envelope).getBytes(StandardCharsets.UTF_8), null, callback);
    }

    private void sendDeviceOnline() {
        sendDeviceStatus(true, new DeviceOnlineCallback(this));
    }

    private void sendDeviceOffline() {
        sendDeviceStatus(false, new DeviceOfflineCallback(this));
    }

    /**
     * Encodes online as step priority 1 and offline as 0, with applianceCode in the step delay
     * field and a new template id.
     */
    private void sendDeviceStatus(boolean onLine, MSCallback callback) {
        SdkLogger.logDebug(logTag, "sendDeviceStatusMessage  isOnline = " + onLine);
        TemplateConfig config = new TemplateConfig();
        config.templateId = String.valueOf(System.currentTimeMillis()) + Math.abs(random.nextLong());
        List<TemplateConfig.Step> steps = new ArrayList<>();
        TemplateConfig.Step step = new TemplateConfig.Step();
        step.delay = applianceCode;
        step.priority = onLine ? 1 : 0;
        steps.add(step);
        config.steps = steps;
        proxyManager.publish(ProxyTopics.subdevicesOnlineTopic, "application/json", 2, gson.toJson(config).getBytes(StandardCharsets.UTF_8), null, callback);
    }

    /**
     * The ping has an empty content type, no payload, no headers and 0 where the other publishes
     * pass 2; it reschedules whatever the send outcome, since HeartbeatCallback only logs.
     */
    private void sendHeartbeatNow() {
        SdkLogger.logDebug(logTag, "sendHeartbeat = really");
        SdkLogger.logDebug(logTag, "sendHeartbeatMessage = ");
        proxyManager.publish(ProxyTopics.proxyPermissionsPingTopic, "", 0, null, null, new HeartbeatCallback(this));
        scheduleHeartbeat();
    }

    public static void dealArrivedMessage(MqttControlProxy proxy, String topicName, int msgType, byte[] data, String contentType, Map headers) {
        proxy.onMessageArrived(topicName, msgType, data, contentType, headers);
    }

    /**
     * Dispatches by case-insensitive topic match; any exception from parsing or handling is logged
     * with the payload as text and not rethrown to the listener.
     */
    private void onMessageArrived(String topicName, int msgType, byte[] data, String contentType, Map<String, String> headers) {
        try {
            if (topicName.equalsIgnoreCase(ProxyTopics.proxyPermissionsResponseTopic)) {
                handlePermissionResponse(data);
            } else if (topicName.equalsIgnoreCase(ProxyTopics.connectPermissionsControlTopic)) {
                handleProxyResponse(data);
            } else if (topicName.equalsIgnoreCase(ProxyTopics.deviceTransmitRequestTopic)) {
                dealTransmitReport(data, headers);
            } else {
                SdkLogger.logInfo(logTag,"other message = " + topicName + " message = " + new String(data, StandardCharsets.UTF_8));
            };
        } catch (Exception e) {
            e.getMessage();
            SdkLogger.logError(logTag, "dealArrivedMessage error" + new String(data, StandardCharsets.UTF_8));
        }
    }

    public static void reportControlMessage(MqttControlProxy proxy, byte[] value, Map headers, MSCallback callback) {
        proxy.reportControlMessage(value, headers, callback);
    }

    /**
     * A supplied map is written in place, so the caller's headers gain a timestamp entry; null is
     * replaced by a new map.
     */
    private void reportControlMessage(byte[] value, Map<String, String> headers, MSCallback callback) {
        SdkLogger.logDebug(logTag, "reportControlMessage  ");
        Map headerMap = headers;
        if (headers == null) {
            headerMap = new HashMap<>();
        }
        headerMap.put("timestamp", String.valueOf(System.currentTimeMillis()));
        proxyManager.publish(ProxyTopics.deviceTransmitResponseTopic, "application/octet-stream", 2, value, headerMap, callback);
    }

    /**
     * Runs when the online status send succeeds: state 1 and the owner's onComplete mark the proxy
     * ready.
     */
    public static void completeProxy(MqttControlProxy proxy) {
        SdkLogger.logDebug(proxy.logTag, "notifyComplete");
        proxy.setState(1);
        proxy.callback.onComplete(proxy);
    }

    /**
     * Only the first record whose timestamp equals applianceCode is acted on; others are skipped.
     * The timeout is removed after the loop whether or not a record matched.
     */
    private void handlePermissionResponse(byte[] data) {
        Envelope envelope = gson.fromJson(new String(data, StandardCharsets.UTF_8), Envelope.class);
        List<Record> records = envelope.batch.records;
        for (Record record : records) {
            if (record.timestamp != applianceCode) {
                continue;
            }
            // The record's flags carry the server's answer: 0 starts the heartbeat and reports the
            // device online, 2 means no permission, any other value a failed request.
            int permission = record.flags;
            // Stored before the branch so scheduleHeartbeat below uses the interval from this
            // response.
            heartbeatIntervalSec = record.count;
            permissionState = permission;
            if (permission == 0) {
                scheduleHeartbeat();
                sendDeviceOnline();
            } else {
                if (permission == 2) {
                    callback.onError(new MSErrorMessage(MSErrorCode.TransportErrorCode.CODE_TRANSPORT_MQTT_HAS_NO_PERMISSION, "has no permission"));
                } else {
                    callback.onError(new MSErrorMessage(MSErrorCode.TransportErrorCode.CODE_TRANSPORT_MQTT_REQUEST_PERMISSION_FAIL, "request permission fail"));
                }
            }
            break;
        }
        handler.removeCallbacks(heartbeatTask);
    }

    /**
     * Ignored while isConnecting() is true. Index 3 requests permission again for any appliance,
     * index 2 only when applianceCode is among values, and other indexes do nothing.
     */
    private void handleProxyResponse(byte[] data) {
        CommandRequest request = gson.fromJson(new String(data, StandardCharsets.UTF_8), CommandRequest.class);
        if (isConnecting()) {
            return;
        }
        if (request.idList.index == 3) {
            if (!isConnecting()) {
                requestPermission();
            }
        } else if (request.idList.index == 2) {
            for (Long mac : request.idList.values) {
                // Each Long is unboxed for the numeric compare; a null entry throws, which
                // onMessageArrived catches and logs.
                if (mac == applianceCode) {
                    requestPermission();
                    return;
                }
            }
            return;
        }
    }

    /**
     * Acts only when the deviceId header matches this proxy's deviceId, ignoring case; messages
     * without headers or that header are dropped.
     */
    private void dealTransmitReport(byte[] data, Map<String, String> header) {
        if (header == null || TextUtils.isEmpty(header.get("deviceId")) || !header.get("deviceId").equalsIgnoreCase(deviceId)) {
            return;
        }
        SdkLogger.logDebug(logTag, "dealTransmitReportTopic  applianceCode = " + deviceId + " datas = " + ByteUtils.bytesToString(data));
        if (header != null) {
            SdkLogger.logInfo(logTag, "header = " + gson.toJson(header));
        }
        // The headers travel with TransmitReportCallback so the reply on the transmit response
        // topic can echo them once the write succeeds.
        callback.writeBleData(authToken, data, new TransmitReportCallback(this, header));
    }
}
