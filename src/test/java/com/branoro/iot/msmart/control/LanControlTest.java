package com.branoro.iot.msmart.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branoro.iot.msmart.MSConfig;
import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.MSDeviceControlManager;
import com.branoro.iot.msmart.MSInterface;
import com.branoro.iot.msmart.entity.MSDevice;
import com.branoro.iot.msmart.entity.MSDeviceState;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.channel.DeviceChannel;
import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.local.bits.ResponseListener;
import com.branoro.iot.msmart.local.bits.TransportRequest;
import com.branoro.iot.msmart.local.bits.TransportResult;
import com.branoro.iot.msmart.lua.LuaManager;
import com.branoro.stub.IotHandler;
import com.branoro.stub.StubServer;
import com.branoro.stub.device.LanAppliance;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A control command through MSDeviceControlManager: the device's protocol script (from the cloud
 * stand-in's luaGet) encodes it, the transparent send hands it to the appliance stand-in, and the
 * answer comes back decoded by the same script.
 */
@RunWith(RobolectricTestRunner.class)
public class LanControlTest {

    private LanAppliance appliance;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        IotHandler.Session session = IotHandler.login("YOUR_APP_KEY");
        MSConfig config = new MSConfig();
        config.appId = "YOUR_APP_ID";
        config.appKey = "YOUR_APP_KEY";
        MSInterface.getInstance().initSDK(RuntimeEnvironment.getApplication(), MSInterface.WorkMode.INLAND_OBM, config);
        MSInterface.getInstance().setLoginInfo(session.accessToken, session.sealedDataKey, session.sealedDataIv, new HashMap<>());
        appliance = new LanAppliance(0x1A2B3C4D5E6FL, "000000P0000000Q1A2B3C4D5E6F0000", "net_ac_5E6F").start(false);
    }

    @After
    public void tearDown() throws Exception {
        appliance.stop();
    }

    private static MSDevice device(long id) {
        MSDevice device = new MSDevice();
        device.setDeviceID(String.valueOf(id));
        device.setDeviceSN("000000P0000000Q" + Long.toHexString(id).toUpperCase() + "0000");
        device.setDeviceType("AC");
        device.setDeviceSubtype("0");
        device.setSmartProductId("10001");
        return device;
    }

    private static Object control(String deviceId, Map<String, Object> command) throws InterruptedException {
        LinkedBlockingQueue<Object> result = new LinkedBlockingQueue<>();
        MSDeviceControlManager.getInstance().controlDeviceState(deviceId, command, new MSDataCallback<MSDeviceState>() {
            @Override
            public void onComplete(MSDeviceState state) {
                result.add(state);
            }

            @Override
            public void onError(MSErrorMessage errorMessage) {
                result.add(errorMessage);
            }
        });
        Object answer = result.poll(20, TimeUnit.SECONDS);
        assertTrue("no answer", answer != null);
        return answer;
    }

    @Test
    public void aControlComesBackAsTheAppliancesStateDecodedByTheScript() throws Exception {
        MSDevice device = device(0x1A2B3C4D5E6FL);
        MSDeviceControlManager.getInstance().addDevice(device);
        Map<String, Object> command = new HashMap<>();
        command.put("power", "on");
        command.put("mode", "cool");

        Object answer = control(device.getDeviceID(), command);

        assertTrue(String.valueOf(answer), answer instanceof MSDeviceState);
        Map state = ((MSDeviceState) answer).getStateMap();
        assertEquals("on", state.get("power"));
        assertEquals("cool", state.get("mode"));
        assertEquals("26", state.get("temperature"));
        assertEquals(1, appliance.power);
        assertEquals(2, appliance.mode);
    }

    @Test
    public void aControlOfADeviceNoApplianceAnswersForFailsWithTheCloudsCode() throws Exception {
        MSDevice device = device(0x0A0B0C0D0E0FL);
        MSDeviceControlManager.getInstance().addDevice(device);
        Map<String, Object> command = new HashMap<>();
        command.put("power", "on");

        Object answer = control(device.getDeviceID(), command);

        assertTrue(String.valueOf(answer), answer instanceof MSErrorMessage);
        assertEquals("device offline", ((MSErrorMessage) answer).getErrorMessage());
        assertEquals(0, appliance.power);
    }

    @Test
    public void aQueryOverTheLanChannelIsAnsweredAndDecodedByTheScript() throws Exception {
        MSDevice device = device(0x1A2B3C4D5E6FL);
        appliance.temperature = 22;
        String[] address = System.getProperty("msmart.lan.device").split(":");
        DeviceChannel channel = new DeviceChannel(device.getDeviceSN(), device.getDeviceID(), 1, false);
        channel.connect(address[0], Integer.parseInt(address[1]));
        try {
            long end = System.currentTimeMillis() + 10000;
            while (!channel.isConnected() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            assertTrue("not connected", channel.isConnected());
            LinkedBlockingQueue<Object> result = new LinkedBlockingQueue<>();
            MSDataCallback<Object> collect = new MSDataCallback<Object>() {
                @Override
                public void onComplete(Object data) {
                    result.add(data);
                }

                @Override
                public void onError(MSErrorMessage errorMessage) {
                    result.add(errorMessage);
                }
            };
            // As the configuration's device query sends it: the script's frame in a transparent message.
            LuaManager.getInstance().encodeQuery(device.getDeviceType(), device.getDeviceSubtype(), device.getDeviceSN(),
                    device.getDeviceEnterpriseCode(), device.getSmartProductId(), new HashMap<>(), collect);
            Object frame = result.poll(10, TimeUnit.SECONDS);
            assertTrue(String.valueOf(frame), frame instanceof String);
            new TransportRequest(device.getDeviceID(), (short) 0x20, (short) 0x8020, ByteUtils.hexToBytes((String) frame))
                    .setSocket(channel).send(null, new ResponseListener() {
                        @Override
                        public void onResponse(TransportResult answer) {
                            result.add(answer);
                        }
                    });
            TransportResult answer = (TransportResult) result.poll(10, TimeUnit.SECONDS);
            assertEquals(TransportResult.SUCCESS, answer.code);
            LuaManager.getInstance().decodeStatus(device.getDeviceType(), device.getDeviceSubtype(), device.getDeviceSN(),
                    device.getDeviceEnterpriseCode(), device.getSmartProductId(), answer.datagram.getPayload(), collect);
            Object state = result.poll(10, TimeUnit.SECONDS);
            assertEquals("{mode=auto, power=off, temperature=22}", String.valueOf(new TreeMap<>((Map) state)));
        } finally {
            channel.close();
        }
    }
}
