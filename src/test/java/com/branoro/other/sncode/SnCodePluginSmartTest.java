package com.branoro.other.sncode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branoro.activity.ModuleWebActivity;
import com.branoro.start.PluginRunner;
import com.branoro.stub.SnDeviceStub;
import com.branoro.stub.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The page's writeSnCode through SnCodePluginSmart: the module is found by its network search, then takes the SN. */
@RunWith(RobolectricTestRunner.class)
public class SnCodePluginSmartTest {

    private static final String SN = "0000C1234567890ABCDEF7";

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Test
    public void moduleFoundBySearchTakesTheSn() throws Exception {
        ModuleWebActivity page = PluginRunner.openWebContainer(RuntimeEnvironment.getApplication(),
                System.getProperty("connect.server") + "/");

        List<String> written = PluginRunner.exec(page, "SnCodePluginSmart", "writeSnCode", "[\"" + SN + "\",1]");

        assertTrue(written.toString(), written.get(0).contains(": OK keepCallback=false"));
        assertEquals(SN, SnDeviceStub.storedSn());
    }
}
