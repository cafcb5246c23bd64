package com.branoro.other.sncode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branoro.activity.ModuleWebActivity;
import com.branoro.start.PluginRunner;
import com.branoro.stub.SnDeviceStub;
import com.branoro.stub.StubServer;
import com.drarezo.webcore.McWebView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** The page's SN actions through SnCodePlugin on the web container, against the SN device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SnCodePluginTest {

    private static final String SN = "0000B1234567890ABCDEF1";

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Test
    public void writtenSnIsCheckedBeforeLockingAndAWrongSnIsRefused() throws Exception {
        ModuleWebActivity page = PluginRunner.openWebContainer(RuntimeEnvironment.getApplication(),
                System.getProperty("connect.server") + "/");
        SnCodePlugin plugin = (SnCodePlugin) ((McWebView) page.getWebView()).getParentEngine()
                .getCordovaWebView().getPluginManager().getPlugin("SnCodePlugin");

        List<String> written = PluginRunner.exec(page, "SnCodePlugin", "writeSnCode", "[\"" + SN + "\",1]");
        assertTrue(written.toString(), written.get(0).contains(": OK keepCallback=false") && written.get(0).contains(SN));
        assertEquals(SN, SnDeviceStub.storedSn());
        waitSessionEnd(plugin);

        List<String> locked = PluginRunner.exec(page, "SnCodePlugin", "lockDevice", "[1,\"" + SN + "\",1]");
        assertTrue(locked.toString(), locked.get(0).contains(": OK keepCallback=false"));
        waitSessionEnd(plugin);

        List<String> wrong = PluginRunner.exec(page, "SnCodePlugin", "lockDevice", "[1,\"0000B1234567890ABCDEF2\",1]");
        assertTrue(wrong.toString(), wrong.get(0).contains(": ERROR keepCallback=false") && wrong.get(0).contains("Sncode not match"));
    }

    @Test
    public void anSnOfTheWrongLengthIsRefusedAndTheNextWriteStillReachesTheDevice() throws Exception {
        ModuleWebActivity page = PluginRunner.openWebContainer(RuntimeEnvironment.getApplication(),
                System.getProperty("connect.server") + "/");

        List<String> refused = PluginRunner.exec(page, "SnCodePlugin", "writeSnCode", "[\"" + SN.substring(1) + "\",1]");
        assertTrue(refused.toString(), refused.get(0).contains(": ERROR keepCallback=false"));

        List<String> written = PluginRunner.exec(page, "SnCodePlugin", "writeSnCode", "[\"" + SN + "\",1]");
        assertTrue(written.toString(), !written.isEmpty() && written.get(0).contains(": OK keepCallback=false"));
    }

    @Test
    public void aDeviceThatRefusesTheConnectionIsReportedToThePage() throws Exception {
        ModuleWebActivity page = PluginRunner.openWebContainer(RuntimeEnvironment.getApplication(),
                System.getProperty("connect.server") + "/");
        String device = System.getProperty(SnDeviceStub.PROPERTY);
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        closed.close();
        System.setProperty(SnDeviceStub.PROPERTY, "127.0.0.1:" + closed.getLocalPort());
        try {
            List<String> failed = PluginRunner.exec(page, "SnCodePlugin", "writeSnCode", "[\"" + SN + "\",1]");
            assertTrue(failed.toString(), !failed.isEmpty() && failed.get(0).contains(": ERROR keepCallback=false"));
        } finally {
            System.setProperty(SnDeviceStub.PROPERTY, device);
        }
    }

    /** The write ends with the device's restart; the next action needs a new session. */
    private static void waitSessionEnd(SnCodePlugin plugin) throws InterruptedException {
        for (int i = 0; i < 200 && !plugin.snCodeProfession.isDestroy(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(plugin.snCodeProfession.isDestroy());
    }
}
