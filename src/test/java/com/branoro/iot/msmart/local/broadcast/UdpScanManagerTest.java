package com.branoro.iot.msmart.local.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.branoro.iot.msmart.MSConfig;
import com.branoro.iot.msmart.MSInterface;
import com.branoro.stub.device.LanAppliance;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The kit's LAN discovery, as LocalScanTask runs it: the stand-in appliance answers the scan broadcast. */
@RunWith(RobolectricTestRunner.class)
public class UdpScanManagerTest {

    private LanAppliance appliance;

    @Before
    public void setUp() throws Exception {
        MSConfig config = new MSConfig();
        config.appId = "YOUR_APP_ID";
        config.appKey = "YOUR_APP_KEY";
        MSInterface.getInstance().initSDK(RuntimeEnvironment.getApplication(), MSInterface.WorkMode.INLAND_OBM, config);
        appliance = new LanAppliance(0x1A2B3C4D5E6FL, "000000P0000000Q1A2B3C4D5E6F0000", "net_ac_5E6F").start();
    }

    @After
    public void tearDown() throws Exception {
        appliance.stop();
    }

    @Test
    public void aScanFindsTheApplianceWithItsAddressAndSn() throws Exception {
        LinkedBlockingQueue<MSDeviceScanResult> found = new LinkedBlockingQueue<>();
        UdpScanManager.ScanCallback listener = found::add;
        UdpScanManager.getInstance().addScanListener(listener);
        UdpScanManager.getInstance().startScanDevice(RuntimeEnvironment.getApplication());
        try {
            MSDeviceScanResult result = found.poll(10, TimeUnit.SECONDS);
            assertNotNull("no device answered the scan", result);
            assertEquals(String.valueOf(0x1A2B3C4D5E6FL), result.getDeviceID());
            assertEquals("127.0.0.1", result.getDeviceIP());
            assertEquals(Integer.parseInt(System.getProperty("msmart.lan.device").split(":")[1]), result.getDevicePort());
            assertEquals("000000P0000000Q1A2B3C4D5E6F0000", result.getDeviceSN().trim());
            assertEquals("net_ac_5E6F", result.getDeviceSSID());
        } finally {
            UdpScanManager.getInstance().removeListener(listener);
        }
    }
}
