package com.branoro.iot.msmart.controlproxy.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.MSConfig;
import com.branoro.iot.msmart.MSInterface;
import com.branoro.iot.msmart.controlproxy.ControlProxy;
import com.branoro.iot.msmart.controlproxy.IControlProxyCallback;
import com.branoro.iot.msmart.entity.MSErrorMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MqttControlProxyTest {

    @Test
    public void thePingsComeAtTheIntervalThePermissionResponseGives() throws Exception {
        MSConfig config = new MSConfig();
        config.appId = "YOUR_APP_ID";
        config.appKey = "YOUR_APP_KEY";
        MSInterface.getInstance().initSDK(RuntimeEnvironment.getApplication(), MSInterface.WorkMode.INLAND_OBM, config);
        AtomicInteger pings = new AtomicInteger();
        ControlProxyManager.instance = new ControlProxyManager() {
            @Override
            public void publish(String topic, String contentType, int qos, byte[] payload, Map<String, String> header, MSCallback callback) {
                if (topic.equals(ProxyTopics.proxyPermissionsPingTopic)) {
                    pings.incrementAndGet();
                }
            }
        };
        MqttControlProxy proxy = new MqttControlProxy("1001", "token", null, null);

        byte[] response = "{\"batch\":{\"records\":[{\"timestamp\":1001,\"count\":30}]}}".getBytes(StandardCharsets.UTF_8);
        MqttControlProxy.dealArrivedMessage(proxy, ProxyTopics.proxyPermissionsResponseTopic, 0, response, "application/json", null);
        Thread.sleep(100);
        assertEquals(0, pings.get());
        shadowOf(proxy.handler.getLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(1, pings.get());
        proxy.handler.getLooper().quit();
    }

    @Test
    public void aDeniedPermissionFailsTheProxyAndReportsNoDeviceOnline() throws Exception {
        MSConfig config = new MSConfig();
        config.appId = "YOUR_APP_ID";
        config.appKey = "YOUR_APP_KEY";
        MSInterface.getInstance().initSDK(RuntimeEnvironment.getApplication(), MSInterface.WorkMode.INLAND_OBM, config);
        List<String> published = new ArrayList<>();
        ControlProxyManager.instance = new ControlProxyManager() {
            @Override
            public void publish(String topic, String contentType, int qos, byte[] payload, Map<String, String> header, MSCallback callback) {
                published.add(topic);
            }
        };
        List<String> results = new ArrayList<>();
        MqttControlProxy proxy = new MqttControlProxy("1001", "token", null, new IControlProxyCallback() {
            @Override
            public void writeBleData(String serviceUUId, byte[] data, MSCallback callback) {
            }

            @Override
            public void onComplete(ControlProxy result) {
                results.add("online");
            }

            @Override
            public void onError(MSErrorMessage errorMessage) {
                results.add(errorMessage.getErrorMessage());
            }
        });

        byte[] response = "{\"batch\":{\"records\":[{\"timestamp\":1001,\"count\":30,\"flags\":2}]}}".getBytes(StandardCharsets.UTF_8);
        MqttControlProxy.dealArrivedMessage(proxy, ProxyTopics.proxyPermissionsResponseTopic, 0, response, "application/json", null);
        shadowOf(proxy.handler.getLooper()).idleFor(Duration.ofSeconds(30));

        assertEquals(List.of("has no permission"), results);
        assertTrue(published.isEmpty());
        proxy.handler.getLooper().quit();
    }
}
