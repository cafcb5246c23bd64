/*
 * Process-wide entry point that owns one MqttProxyClient and fans its events out to a set of
 * registered ProxyListeners. The constructor settles a stable client id and saves it under
 * "mqtt_client_id" so later runs reuse it. connect lazily builds the client with the stored server
 * URL and a ProxyEventForwarder that points back here, so connection, error and message events
 * reach every listener in the set. setServerUrl must run before the first connect, because the URL
 * is read only when the client is created. subscribe and publish delegate straight to that client.
 */
package com.branoro.iot.msmart.controlproxy.mqtt;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.MSClientContext;
import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.common.utils.PreferenceStore;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSErrorMessage;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

public class ControlProxyManager implements ControlProxy {

    /**
     * Created on the first getInstance call. It is volatile so that the reference written under
     * the lock is visible to other threads.
     */
    public volatile static ControlProxyManager instance;

    /**
     * Broker client id; once chosen it is stored in PreferenceStore and reused across process
     * restarts.
     */
    public String clientId = "";

    public String serverUrl;

    public MqttProxyClient client;

    /**
     * CopyOnWriteArraySet lets listeners be added or removed during a dispatch, because each loop
     * iterates a snapshot; adding the same listener twice keeps one entry.
     */
    public Set<ProxyListener> listeners;

    /**
     * Picks the id in this order: stored value, then generateClientId, then a random UUID with
     * dashes removed (32 hex characters). It writes the id back only when none was stored;
     * PreferenceStore.init must come before the read.
     */
    public ControlProxyManager() {
        PreferenceStore.init(MSClientContext.getInstance().getAppContext());
        listeners = new CopyOnWriteArraySet<>();
        clientId = PreferenceStore.getString("mqtt_client_id");
        if (TextUtils.isEmpty(clientId)) {
            clientId = generateClientId(MSClientContext.getInstance()
                    .getAppContext());
            if (TextUtils.isEmpty(clientId)) {
                clientId = UUID.randomUUID().toString().replace("-", "");
            }
            PreferenceStore.putString("mqtt_client_id", clientId);
        }
        SdkLogger.logDebug("ControlProxyMQTTManager", "clientId = " + clientId);
    }

    /**
     * Both null checks run inside the class lock, so at most one instance is ever created even
     * with concurrent callers.
     */
    public static ControlProxyManager getInstance() {
        synchronized (ControlProxyManager.class) {
            if (instance == null) {
                synchronized (ControlProxyManager.class) {
                    if (instance == null) {
                        instance = new ControlProxyManager();
                    }
                }
            }
            return instance;
        }
    }

    // Device id when readable, otherwise an MD5 of the Android id and serial
    private String generateClientId(Context context) {
        String devId = null;
        // The telephony id is read only when READ_PHONE_STATE is granted and the target SDK is
        // below Q; otherwise the "000" placeholder forces the hash fallback below.
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED && context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.Q) {
            devId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } else {
            devId = "000";
        }

        // A null or empty telephony result also takes the fallback, so this branch covers every
        // unusable id.
        if (TextUtils.isEmpty(devId) || devId.equals("000")) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            devId = androidId + Build.SERIAL;
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                messageDigest.update(devId.getBytes());
                // The MD5 digest of the Android id concatenated with the serial is hex-encoded by
                // ByteUtils, giving a stable id for the same device.
                devId = ByteUtils.toHexString(messageDigest.digest());
            } catch (NoSuchAlgorithmException e) {
                // A null return makes the constructor fall back to a random UUID.
                return null;
            }
        }

        return devId;
    }

    /**
     * Yields the telephony id only with the permission granted and a target SDK below Q; in every
     * other case it returns "000".
     */
    public static String getDeviceId2(Context context) {
        String deviceId = "000";
        if (context.checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            if (context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.Q) {
                TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = tm.getDeviceId();
            }
        }
        return deviceId;
    }

    /**
     * Static dispatch helpers that ProxyEventForwarder uses to reach every registered listener.
     */
    public static void dispatchConnected(ControlProxyManager manager) {
        for (ProxyListener listener : manager.listeners) {
            listener.onConnected();
        }
    }

    public static void dispatchError(ControlProxyManager manager, MSErrorMessage error) {
        for (ProxyListener listener : manager.listeners) {
            listener.onError(error);
        }
    }

    /**
     * Returned as a raw Set; callers cast it to Set<ProxyListener>.
     */
    public static Set getListeners(ControlProxyManager manager) {
        return manager.listeners;
    }

    public void addListener(ProxyListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ProxyListener listener) {
        listeners.remove(listener);
    }

    /**
     * A null or empty URL is ignored and the previous value stays.
     */
    public void setServerUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        this.serverUrl = url;
    }

    /**
     * Returns -1 when the existing client already reports a connection, otherwise starts an
     * asynchronous connect and returns 0. The connect outcome arrives later through the listeners,
     * and a client built once keeps its original server URL.
     */
    @Override
    public int connect(Context context, Map<String, String> headers) {
        if (client == null) {
            client = new MqttProxyClient(this.serverUrl, clientId, new ProxyEventForwarder(this));
        }
        if (!client.isConnected()) {
            client.connect(context, headers);
        } else {
            return -1;
        }

        return 0;
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    /**
     * Needs a prior connect, since client stays null until connect creates it.
     */
    @Override
    public void subscribe(String topic, MSCallback callback) {
        client.subscribe(topic, callback);
    }

    @Override
    public void publish(String topic, String contentType, int qos, byte[] payload, Map<String, String> header, MSCallback callback) {
        client.publish(topic, contentType, qos, payload, header, callback);
    }

    /**
     * Keeps the client object, so a later connect reuses it and opens a fresh underlying MQTT
     * connection.
     */
    @Override
    public void disconnect() {
        if (client != null) {
            client.disconnect();
        }
    }

    private void notifyConnected() {
        for (ProxyListener listener : listeners) {
            listener.onConnected();
        }
    }

    private void notifyError(MSErrorMessage error) {
        for (ProxyListener listener : listeners) {
            listener.onError(error);
        }
    }

    private String getClientId() {
        return clientId;
    }
}
