package com.branoro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.branoro.connect.R;
import com.branoro.stub.ScanLoginHandler;
import com.branoro.stub.StubServer;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Scan login against the stand-in: the scanned code buys a token, confirming logs the other device in. */
@RunWith(RobolectricTestRunner.class)
public class ScanLoginActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static ScanLoginActivity open(String uuid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanLoginActivity.class).putExtra("uuid", uuid);
        return Robolectric.buildActivity(ScanLoginActivity.class, intent).setup().get();
    }

    @Test
    public void confirmingLogsTheOtherDeviceIn() throws Exception {
        String uuid = ScanLoginHandler.newCode();
        ScanLoginActivity activity = open(uuid);
        waitUntil(() -> activity.token != null);
        assertEquals("scanned", ScanLoginHandler.state(uuid));

        activity.findViewById(R.id.btn_mas_scan_login).performClick();
        waitUntil(activity::isFinishing);
        assertEquals("confirmed", ScanLoginHandler.state(uuid));
        assertEquals(activity.getString(R.string.scan_login_grant_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anExpiredCodeClosesWithTheServersMessage() throws Exception {
        ScanLoginActivity activity = open("no-such-code");
        waitUntil(activity::isFinishing);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertEquals("The QR code has expired", ShadowToast.getTextOfLatestToast());
    }
}
