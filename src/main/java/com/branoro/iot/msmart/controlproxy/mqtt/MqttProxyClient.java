/*
 * Wraps a Paho MQTT v5 async client that connects over secure WebSocket with client-certificate
 * TLS. connect turns the caller's headers into connection options and builds an SSL socket factory
 * from the certificates and private key held by CertVerifyManager. It then starts an asynchronous
 * connect whose result reaches the ProxyListener through ConnectListener, while MqttEventCallback
 * carries later events. subscribe and publish need a live connection and report each call's result
 * to its own MSCallback through SubscribeListener or PublishListener. Static helpers convert
 * between header maps and MQTT user properties and let the listener classes reach this instance's
 * listener and log tag.
 */
package com.branoro.iot.msmart.controlproxy.mqtt;

import android.content.Context;

import com.google.gson.Gson;
import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.MSClientContext;
import com.branoro.iot.msmart.cert.CertVerifyManager;
import com.branoro.iot.msmart.cert.CertificateUtil;
import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSErrorMessage;

import java.io.File;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.eclipse.paho.mqttv5.client.MqttAsyncClient;
import org.eclipse.paho.mqttv5.client.MqttConnectionOptions;
import org.eclipse.paho.mqttv5.client.persist.MqttDefaultFilePersistence;
import org.eclipse.paho.mqttv5.common.MqttException;
import org.eclipse.paho.mqttv5.common.MqttMessage;
import org.eclipse.paho.mqttv5.common.packet.MqttProperties;
import org.eclipse.paho.mqttv5.common.packet.UserProperty;

public final class MqttProxyClient implements ControlProxy {

    /**
     * Log tag shared with the listener classes through getTag.
     */
    public static String TAG = "MSMqttClient";

    /**
     * Serializes headers to JSON for the publish log.
     */
    public Gson gson = new Gson();

    public String clientId;

    /**
     * Null until the first connect; each connect replaces it with a new MqttAsyncClient.
     */
    public MqttAsyncClient client;

    /**
     * Receives connect results, errors and messages; ControlProxyManager passes a
     * ProxyEventForwarder here.
     */
    public ProxyListener listener;

    public String serverUrl;

    public MqttProxyClient(String serverUrl, String clientId, ProxyListener listener) {
        this.serverUrl = serverUrl;
        this.clientId = clientId;
        this.listener = listener;
    }

    public static ProxyListener getListener(MqttProxyClient client) {
        return client.listener;
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * A null map gives an empty list; the list order follows the map's iteration order.
     */
    public static List<UserProperty> toUserProperties(Map<String, String> headers) {
        List<UserProperty> userProperties = new ArrayList<UserProperty>();
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                userProperties.add(new UserProperty(entry.getKey(), entry.getValue()));
            }
        }

        return userProperties;
    }

    /**
     * Inverse of toUserProperties; when a key repeats the last value wins, e.g. [a=1, a=2] gives
     * {a=2}.
     */
    public static Map<String, String> toMap(List<UserProperty> userProperties) {
        Map<String, String> headers = new HashMap<>();
        if (userProperties != null) {
            for (UserProperty item : userProperties) {
                headers.put(item.getKey(), item.getValue());
            }
        }
        return headers;
    }

    /**
     * Untyped variant used by MqttEventCallback. Each element must be a UserProperty, or the cast
     * throws ClassCastException; repeated keys keep the last value.
     */
    public static Map propertiesToMap(MqttProxyClient client, List list) {
        Map headers = new HashMap();
        if (list != null) {
            for(Object obj : list) {
                UserProperty property = (UserProperty) obj;
                headers.put(property.getKey(), property.getValue());
            }
        }
        return headers;
    }

    /**
     * The key store holds the private key with the chain [userCert, centerCert], which is
     * presented for client authentication. A separate trust store holds only the root certificate,
     * which is used to check the server. Each checked exception is logged and rethrown unchanged.
     */
    public static SSLSocketFactory createSslSocketFactory() throws IOException,
            KeyManagementException, KeyStoreException, NoSuchAlgorithmException,
            UnrecoverableKeyException, CertificateException {
        // 将私钥文件和证书转为java native
        try {
            X509Certificate userCertNative = CertificateUtil.decodeX509Certificate(
                    CertVerifyManager.getInstance().getUserCert());
            X509Certificate centerCertNative = CertificateUtil.decodeX509Certificate(
                    CertVerifyManager.getInstance().getCenterCert());
            X509Certificate rootCAStream = CertificateUtil.decodeX509Certificate(
                    CertVerifyManager.getInstance().getRootCert());

            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream creates an empty in-memory store, ready for the entries
            // below.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("userCert", userCertNative);
            keyStore.setCertificateEntry("centerCert", centerCertNative);
            // 客户端私钥需与证书的公钥相对应
            keyStore.setKeyEntry("userCertKey", CertificateUtil.parsePrivateKey(CertVerifyManager.getInstance().getUserPrivateKey()),
                    null, new Certificate[]{userCertNative, centerCertNative});
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            // Uses the same null password given to setKeyEntry, so the key manager can recover the
            // key.
            keyManagerFactory.init(keyStore, null);
            KeyStore trustKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustKeyStore.load(null, null);
            trustKeyStore.setCertificateEntry("ca", rootCAStream);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trustKeyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // A null SecureRandom leaves the platform default source in use.
            sslContext.init(keyManagerFactory.getKeyManagers(), tmf.getTrustManagers(), null);
            return sslContext.getSocketFactory();
        } catch (CertificateException e) {
            SdkLogger.logError(TAG, e.toString());
            e.printStackTrace();
            throw e;
        } catch (KeyStoreException e) {
            SdkLogger.logError(TAG, e.toString());
            e.printStackTrace();
            throw e;
        } catch (NoSuchAlgorithmException e) {
            SdkLogger.logError(TAG, e.toString());
            e.printStackTrace();
            throw e;
        } catch (UnrecoverableKeyException e) {
            SdkLogger.logError(TAG, e.toString());
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            SdkLogger.logError(TAG, e.toString());
            e.printStackTrace();
            throw e;
        } catch (KeyManagementException e) {
            SdkLogger.logError(TAG, e.toString());
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Returns 0 whether or not setup succeeds; socket-factory or client-creation failures are
     * reported through listener.onError instead.
     */
    @Override
    public int connect(Context context, Map<String, String> headers) {
        MqttConnectionOptions options = new MqttConnectionOptions();

        // Caller headers travel as user properties of the CONNECT packet.
        options.setUserProperties(toUserProperties(headers));
        //设置是否自动重连
        options.setAutomaticReconnect(true);
        //设置是否清空session,这里如果设置为false表示服务器会保留客户端的连接记录
        //这里设置为true表示每次连接到服务器都以新的身份连接
        options.setCleanStart(true);
        //设置超时时间 单位为秒
        options.setConnectionTimeout(10);
        //设置会话心跳时间 单位为秒
        options.setKeepAliveInterval(120);

        // If the socket factory cannot be built, the attempt ends before any MqttAsyncClient is
        // created.
        SSLSocketFactory sslSocketFactory = null;
        try {
            sslSocketFactory = createSslSocketFactory();
        } catch (Exception e) {
            SdkLogger.logError(TAG, e.toString());
            e.printStackTrace();
            listener.onError(new MSErrorMessage(
                    MSErrorCode.TransportErrorCode.CODE_TRANSPORT_MQTT_PROXY_CONNECT_FAILED, e.getMessage()));
            return 0;
        }

        options.setSocketFactory(sslSocketFactory);

        try {
            // File persistence under the app's files directory in a "persistence" folder, which
            // Paho uses for in-flight message state.
            MqttDefaultFilePersistence persistence = new MqttDefaultFilePersistence(MSClientContext.getInstance().getAppContext().getFilesDir() + File.separator + "persistence");

            SdkLogger.logInfo(TAG, "serverUrl = " + this.serverUrl);
            client = new MqttAsyncClient("wss://" + this.serverUrl, clientId, persistence);
            // ConnectListener reports this attempt's result; the callback set next carries
            // disconnects, errors, arrivals and reconnects.
            client.connect(options, context, new ConnectListener(this));
            client.setCallback(new MqttEventCallback(this));
        } catch (MqttException e) {
            SdkLogger.logError(TAG, e.toString());
            e.printStackTrace();
            listener.onError(new MSErrorMessage(
                    MSErrorCode.TransportErrorCode.CODE_TRANSPORT_MQTT_PROXY_CONNECT_FAILED, e.getMessage()));
        }
        return 0;
    }

    /**
     * False until connect has created the underlying client.
     */
    @Override
    public boolean isConnected() {
        return client != null ? client.isConnected() : false;
    }

    /**
     * Subscribes at QoS 1. If there is no connection, the callback gets HAS_NO_CONNECT at once; a
     * synchronous Paho failure gives code -2, and the asynchronous result arrives through
     * SubscribeListener.
     */
    @Override
    public void subscribe(String topic, MSCallback callback) {
        if (!isConnected()) {
            callback.onError(new MSErrorMessage(
                    MSErrorCode.TransportErrorCode.CODE_TRANSPORT_MQTT_HAS_NO_CONNECT, "client is not connect"));
            return;
        }
        try {
            this.client.subscribe(topic, 1, null, new SubscribeListener(this, callback));
        } catch (MqttException e) {
            SdkLogger.logError(TAG, e.toString());
            e.printStackTrace();
            callback.onError(new MSErrorMessage(-2, e.getMessage()));
        }
    }

    @Override
    public void publish(String topic, String contentType, int qos, byte[] payload, Map<String, String> headers, MSCallback callback) {
        if (!isConnected()) {
            callback.onError(new MSErrorMessage(
                    MSErrorCode.TransportErrorCode.CODE_TRANSPORT_MQTT_HAS_NO_CONNECT, "client is not connect"));
            return;
        }
        try {
            MqttMessage message = new MqttMessage();
            // A null payload leaves the message's default payload in place.
            if (payload != null) {
                message.setPayload(payload);
            }
            message.setQos(qos);
            // Every message is published as retained, so the broker keeps the latest one per topic
            // for later subscribers.
            message.setRetained(true);
            MqttProperties properties = new MqttProperties();
            properties.setUserProperties(toUserProperties(headers));
            properties.setContentType(contentType);
            message.setProperties(properties);
            SdkLogger.logInfo(TAG, "topic = " + topic + "   messageid = " + message.getId() + " message =" +
                    ByteUtils.toDisplayString(payload));
            if (headers != null) {
                SdkLogger.logInfo(TAG, "header = " + gson.toJson(headers));
            }
            // Synchronous Paho errors give code -2 below; the asynchronous result goes to the
            // callback through PublishListener.
            this.client.publish(topic, message, null, new PublishListener(this, callback));
        } catch (MqttException e) {
            SdkLogger.logError(TAG, e.toString());
            e.printStackTrace();
            callback.onError(new MSErrorMessage(-2, e.getMessage()));
        }
    }

    /**
     * Disconnects and then closes the client. If disconnect throws, close is skipped and the
     * exception is only logged, and the field still holds the old client until the next connect
     * replaces it.
     */
    @Override
    public void disconnect() {
        if (this.client != null) {
            try {
                this.client.disconnect();
                this.client.close();
            } catch (MqttException e) {
                SdkLogger.logError(TAG, e.toString());
                e.printStackTrace();
            }
        }
    }

}
