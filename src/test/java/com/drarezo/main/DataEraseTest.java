package com.drarezo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.branoro.common.sdk.util.DeviceInfoUtil;
import com.branoro.job.DataEraseJob;
import com.branoro.stub.PlatformHandler;
import com.branoro.stub.StubServer;
import com.drarezo.main.activity.MainActivity;
import com.drarezo.muc.api.MucSdk;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** An erase order for this device: the main screen after a login takes it and logs out, the erase job clears the data and reports it done. */
@RunWith(RobolectricTestRunner.class)
public class DataEraseTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
        // the Application's own login service, with its login listener, is made on the stand-in
        MucSdk.INSTANCE = null;
    }

    @Test
    public void anEraseOrderLogsOutClearsTheDataAndIsReportedDone() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String order = PlatformHandler.orderErase(DeviceInfoUtil.getDeviceId(app));
        assertTrue(MucSdk.getInstance().pwdLogin("demo", "demo1234").blockingFirst().isSuccess());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        long end = System.currentTimeMillis() + 15000;
        while (!DataEraseJob.hasPendingErase(app) || !main.isFinishing()) {
            assertTrue("no erase taken", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        File kept = new File(app.getFilesDir(), "kept.txt");
        assertTrue(kept.createNewFile());

        // the login screen that follows enqueues the job (LoginFragment.checkDataErase) and, once it
        // succeeded, restarts the process (System.exit): the job is enqueued here as it does
        // a phone's network is validated (WorkManager's CONNECTED constraint asks that on Android 8+)
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance();
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), validated);
        DataEraseJob.enqueueJob();
        WorkInfo info = null;
        while (info == null || !info.getState().isFinished()) {
            assertTrue("erase not finished", System.currentTimeMillis() < end + 15000);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            info = WorkManager.getInstance(app).getWorkInfosByTag(DataEraseJob.TAG).get().get(0);
        }
        assertEquals(WorkInfo.State.SUCCEEDED, info.getState());
        assertFalse(kept.exists());
        assertEquals("done", PlatformHandler.eraseState(order));
        assertFalse(DataEraseJob.hasPendingErase(app));
    }
}
