/*
 * Polls a cloud server until it reports a device matching the configured serial number and random
 * code, or until timeoutMs passes. run() records the start time, arms handler message 1 for one
 * second later, and loops over queryDevice(), sleeping retryDelayMs after each miss. handleMessage
 * re-arms message 1 every second, picks the retry delay from the elapsed time, and reports a
 * timeout error once elapsed reaches timeoutMs. queryDevice builds an encrypted request body,
 * sends it, and turns the reply into an MSDevice or null. The volatile running flag is shared by
 * the loop, the handler and cancel(). Clearing it ends the loop after the current query or sleep.
 */
package com.branoro.iot.msmart.config.discovery;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.branoro.iot.msmart.ActiveListener;
import com.branoro.iot.msmart.MSClientContext;
import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.MSErrorCallback;
import com.branoro.iot.msmart.common.http.HttpResponse;
import com.branoro.iot.msmart.common.http.io.StreamReader;
import com.branoro.iot.msmart.common.utils.ApiPaths;
import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.crypto.AesCipher;
import com.branoro.iot.msmart.crypto.CryptoHelper;
import com.branoro.iot.msmart.entity.MSDevice;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.network.ApiClient;
import com.branoro.iot.msmart.network.ApiTypes;
import com.branoro.iot.msmart.network.JsonWrapper;
import com.branoro.iot.msmart.http.request.TokenRefreshRequest;
import com.branoro.iot.msmart.http.response.MideaResponseBody;

import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 从服务器查询设备信息的任务.
 *
 */
public final class WanDeviceFinder extends HandlerTask {

    /**
     * Called from queryDevice outside open mode when the server returns a non-zero business code.
     * It receives that code and the HTTP status message.
     */
    public interface OnlineChangeListener {

        /**
         * 在线状态改变的回调。
         *
         * @param onlineStatus
         * @param message
         */
        void onlineChange(int onlineStatus, String message);
    }

    /**
     * Consulted outside open mode with each decrypted serial number. When no filter is set, the
     * first decoded device is accepted.
     */
    public interface DeviceFilter {

        /**
         * 是否接受扫描到的设备.
         *
         * @param sn 本地扫描到设备的deviceSN
         * @return 是否接受
         */
        boolean accept(String sn);
    }

    public static int NOT_SET = -1;

    /** 随机码. */
    public String randomCode;

    /** 超时时间. */
    public int timeoutMs;

    public Context context;

    /**
     * Receives the found device or the timeout error. cancel() nulls it, so results that arrive
     * later are dropped.
     */
    public volatile MSDataCallback<MSDevice> dataCallback;

    /** API激活监听器. */
    public volatile ActiveListener<Object> activeCallback;

    /** 在线状态监听器. */
    public volatile OnlineChangeListener onlineListener;

    /** 设备过滤器. */
    public DeviceFilter deviceFilter;

    /**
     * When set, the request carries forceValidRandomCode=true. isCloudOnly() reports this flag.
     */
    public boolean forceValidRandomCode = false;

    /**
     * Defaults to "0". Null, or a value made only of '0' characters, is sent to the server as an
     * empty serial number.
     */
    public String deviceSn;

    /** 是否正在运行中. */
    public volatile boolean running;

    /** 开始运行时间. */
    public long startTime;

    /** 下一次尝试间隔. */
    public long retryDelayMs;

    /**
     * Despite its name, it is used as the normal delay between server queries, not as the overall
     * timeout.
     */
    public static final int DEFAULT_TIMEOUT_MS = 3 * 1000;

    public WanDeviceFinder() {
        super();
        this.deviceSn = "0";
    }

    /**
     * Rejects an empty random code, a non-positive timeout or a missing filter. An empty serial
     * number becomes "0".
     */
    public WanDeviceFinder(DeviceFilter deviceFilter, String deviceSn, String randomCode, int timeoutMs) {
        if (TextUtils.isEmpty(randomCode) || timeoutMs <= 0 || deviceFilter == null) {
            throw new IllegalArgumentException("Invalid random code or timeout or deviceFilter");
        }

        this.deviceFilter = deviceFilter;
        this.randomCode = randomCode;
        this.timeoutMs = timeoutMs;
        if (TextUtils.isEmpty(deviceSn)) {
            this.deviceSn = "0";
        } else {
            this.deviceSn = deviceSn;
        }
    }

    public final WanDeviceFinder setTimeout(int timeout) {
        this.timeoutMs = timeout;
        return this;
    }

    public final WanDeviceFinder setContext(Context context) {
        this.context = context;
        return this;
    }

    public final WanDeviceFinder setDataCallback(MSDataCallback<MSDevice> dataCallback) {
        this.dataCallback = dataCallback;
        return this;
    }

    public final WanDeviceFinder setDeviceFilter(DeviceFilter filter) {
        this.deviceFilter = filter;
        return this;
    }

    public final WanDeviceFinder setOnlineListener(OnlineChangeListener listener) {
        this.onlineListener = listener;
        return this;
    }

    public final WanDeviceFinder setActiveCallback(ActiveListener<Object> activeCallback) {
        this.activeCallback = activeCallback;
        return this;
    }

    public final WanDeviceFinder setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
        return this;
    }

    public final void setForceValidRandomCode(boolean forceValidRandomCode) {
        this.forceValidRandomCode = forceValidRandomCode;
    }

    @Override
    public final boolean cancel() {
        running = false;
        dataCallback = null;
        return true;
    }

    /**
     * The callback is copied to a local, so a concurrent cancel() cannot null it between the check
     * and the call.
     */
    private void notifyComplete(MSDevice device) {
        running = false;
        MSDataCallback<MSDevice> callback = dataCallback;
        if (callback != null) {
            callback.onComplete(device);
        }
    }

    private void notifyError(MSErrorMessage msErrorMessage) {
        MSErrorCallback callback = dataCallback;
        if (callback != null) {
            callback.onError(msErrorMessage);
        }
    }

    @Override
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            // For example, a tick at elapsed 15000 ms sets the delay to 500 ms, and a tick at 5000
            // or 35000 ms sets it to 3000 ms. Because the timeout is checked once per tick, it is
            // reported up to about a second late.
            case 1:
                /** 开始查找\. */
                if (running) {
                    long elapsed = System.currentTimeMillis() - startTime;

                    if (elapsed >= 10 * 1000 && elapsed <= 30 * 1000) {
                        retryDelayMs = 500;
                    } else {
                        retryDelayMs = DEFAULT_TIMEOUT_MS;
                    }

                    if (elapsed >= timeoutMs) {
                        running = false;
                        MSErrorMessage error = new MSErrorMessage(-1, "Find wan device timeout!", null);
                        MSErrorCallback callback = dataCallback;
                        if (callback != null) {
                            callback.onError(error);
                        }
                    } else {
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }
                }
                return true;
        }
        // Every message is reported as handled, and none is passed on to the superclass.
        return true;
    }

    public final WanDeviceFinder setRandomCode(String randomCode) {
        this.randomCode = randomCode;
        return this;
    }

    public final boolean isCloudOnly() {
        return forceValidRandomCode;
    }

    public final boolean isRunning() {
        return running;
    }

    /**
     * Returns null for every kind of miss: an HTTP failure, an empty body, no matching entry, a
     * rejected serial number or a parsing exception. run() treats all of these as "try again".
     */
    private MSDevice queryDevice() {

        ApiClient client = ApiTypes.getInstance().createClient(MSClientContext.getInstance().getWorkMode(), MSClientContext.getInstance().getConfig().serverHost);

        String applianceSn;
        TokenRefreshRequest request = client.parseResponse(ApiPaths.getApExistsPath(MSClientContext.getInstance().getWorkMode()));
        JsonWrapper jsonBody = client.createBody();

        // A serial number made only of zeros (such as the "0" default), or a null one, is sent as
        // an empty string.
        if (deviceSn == null || deviceSn.replaceAll("0", "").equals("")) {
            applianceSn = "";
        } else {
            applianceSn = deviceSn;
        }
        String token = MSClientContext.getInstance().getTokenPartOne();
        String key = MSClientContext.getInstance().getTokenPartTwo();

        // In open mode, the token loses its first seven characters. The AES key is the first 16
        // bytes of its SHA-256 hash, and a fresh random 16-byte IV is drawn for each query. The
        // field value is the hex IV (32 characters) followed by the hex ciphertext.
        if (MSClientContext.getInstance().isOpenMode()) {
            //加密参数
            SdkLogger.logInfo("snAES", "BuildConfig.IS_OPEN");

            jsonBody.putString("clientId",MSClientContext.getInstance().getConfig().getAppId());
            token =MSClientContext.getInstance().getToken();
            if(TextUtils.isEmpty(token)){
                token ="";
            }else{
                token = token.substring(7);
            }
            byte[] aesKey = AesCipher.sha256(token.getBytes());
            byte[] key16 = new byte[16];
            System.arraycopy(aesKey , 0 , key16 , 0 ,16);

            byte[] iv = new byte[16];
            SecureRandom sr = new SecureRandom();
            sr.nextBytes(iv);

            String ivStr = ByteUtils.bytesToHex(iv);

            byte[] aesEncodeByte = AesCipher.getInstance().encrypt(applianceSn.getBytes() ,key16 ,iv);
            String aesMulticloudSn =  ivStr + ByteUtils.bytesToHex(aesEncodeByte);

            jsonBody.putString("", aesMulticloudSn);
        }

        // Outside open mode the field is still unset at this point, so the serial number is
        // encrypted with the two token parts instead.
        if(jsonBody.getString("",null)== null){
            String encryptApplianceCode = CryptoHelper.encryptWithKeyIv(applianceSn, token, key);
            jsonBody.putString("", encryptApplianceCode);
        }

        if (forceValidRandomCode) {
            jsonBody.putBoolean("forceValidRandomCode", true);
        }

        /** 随机码统一转为小写. */
        if (!TextUtils.isEmpty(randomCode)) {
            jsonBody.putString("randomCode", randomCode.toLowerCase());
        } else {
            jsonBody.putString("randomCode", "");
        }

        SdkLogger.logInfo("Start find wan device  mideaHttpJsonBody = " + jsonBody.toString());

        request.setBody(jsonBody);
        // The response is read straight from the returned request. A null response falls through
        // to return null.
        HttpResponse response = request.sendWithCallback((ExecutorService) null, (MSDataCallback) null).getResponse();
        if (response != null && response.getStatusCode() == 200) {
            MideaResponseBody bool = (MideaResponseBody) response.getBody();
            if (bool == null) {
                return null;
            }

            SdkLogger.logInfo("--->COMMAND_APPLIANCE_SN_AP_EXISTS:" + bool.toString());
            // In open mode, the first entry of applianceList supplies the device id and
            // verification code. The filter is not consulted, and JSON errors are logged before
            // null is returned.
            if (MSClientContext.getInstance().isOpenMode()) {
                JSONObject dateJson = bool.getJson();
                SdkLogger.logInfo("--->isopen jsonObject:" + dateJson);
                if (dateJson != null && dateJson.has("applianceList")) {
                    try {
                        JSONArray jsonArray = dateJson.getJSONArray("applianceList");
                        if (jsonArray.length() > 0) {
                            String applianceCode = jsonArray.getJSONObject(0).optString("applianceCode");
                            String verificationCode = jsonArray.getJSONObject(0).optString("verificationCode");
                            MSDevice algDevice =new MSDevice();
                            algDevice.setDeviceID(applianceCode);
                            algDevice.setVerificationCode(verificationCode);
                            return algDevice;
                        }
                    } catch (Exception jsonException) {
                        SdkLogger.logError(jsonException.getMessage());
                    }
                }
            } else if (bool.getCode() == 0) {
                JSONObject dataJson = bool.getJson();
                SdkLogger.logInfo("The data:" + dataJson.toString());
                try {
                    JSONArray jsonArray = dataJson.getJSONArray("list");
                    for (int i=0; i < jsonArray.length(); i++) {
                        String encodeSn = jsonArray.getJSONObject(i).optString("");
                        SdkLogger.logInfo("The undecode sn:" + encodeSn);
                        // Each entry is decrypted with the same two token parts used to encrypt
                        // the request. The plaintext has the form "sn#serial".
                        String decodeSn = CryptoHelper.decryptWithKeyIv(encodeSn,
                                MSClientContext.getInstance().getTokenPartOne(),
                                MSClientContext.getInstance().getTokenPartTwo());
                        SdkLogger.logInfo("The decode sn:" + decodeSn);
                        MSDevice device = new MSDevice();
                        if (!TextUtils.isEmpty(decodeSn)) {
                            String[] sns = decodeSn.split("#");
                            device.setDeviceSN(sns[0]);
                            if (sns.length > 1) {
                                String serialNumber = sns[1];
                                if (!TextUtils.isEmpty(serialNumber) && serialNumber.length() >= 18) {
                                    String deviceType = "" + serialNumber.substring(12, 14);
                                    // The subtype is the hex value of characters 18–19 followed by
                                    // characters 16–17, with the two byte pairs swapped. For
                                    // example, characters 16–19 "0100" give "0001", which is 1.
                                    // The type is the raw characters 12–13.
                                    String deviceSubType = String.valueOf(Integer.parseInt(serialNumber.substring(18, 20) + serialNumber.substring(16, 18), 16));
                                    device.setDeviceType(deviceType);
                                    device.setDeviceSubtype(deviceSubType);
                                    SdkLogger.logInfo("The device from sn:" + device.toString());
                                }
                            }
                            // Entries whose decrypted text is empty, or that the filter rejects,
                            // are skipped. The first accepted entry ends the search.
                            if (deviceFilter == null || deviceFilter.accept(device.getDeviceSN())) {
                                SdkLogger.logInfo("The accept device from sn:" + device.toString());
                                return device;
                            }
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            } else {
                if (onlineListener != null) {
                    onlineListener.onlineChange(bool.getCode(), response.getStatusMessage());
                }
            }
        } else if (response != null) {
            Object rawBody = response.getBody();
            String responseText;
            if (rawBody != null && rawBody instanceof InputStream) {
                InputStream in = (InputStream) rawBody;
                StreamReader sr = new StreamReader();
                try {
                    responseText = sr.readString(in);
                    SdkLogger.logInfo("responseCode=" + response.getStatusCode() + " responseText:" + responseText);
                } catch (IOException e) {
                    /** IGNORED. */
                    e.printStackTrace();
                }

            }
        }
        return null;
    }

    @Override
    public final void run() {
        running = true;
        startTime = System.currentTimeMillis();
        retryDelayMs = DEFAULT_TIMEOUT_MS;
        // The first timeout and delay check runs one second after start.
        handler.sendEmptyMessageDelayed(1, 1000);
        SdkLogger.logInfo("Start find wan device by randomCode = " + randomCode + " device sn:" + deviceSn);
        while (running) {
            /** 开始公网发现. */
            try {
                MSDevice device = queryDevice();
                if (activeCallback != null) {
                    activeCallback.onActive(null);
                }
                if (device != null) {
                    running = false;
                    // The pending tick is removed, so no timeout error follows a success.
                    handler.removeMessages(1);
                    SdkLogger.logInfo("Found device in server：" + device.toString());
                    SdkLogger.logDebug("","广域网查找成功" + device.toString());
                    notifyComplete(device);
                } else {
                    TimeUnit.MILLISECONDS.sleep(retryDelayMs);
                    SdkLogger.logInfo("Not found device in server,will continue found!");
                }
            } catch (InterruptedException e) {
                running = false;
                SdkLogger.logInfo(e.toString());
            }
        }
    }
}
