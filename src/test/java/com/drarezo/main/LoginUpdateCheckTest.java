package com.drarezo.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.branoro.connect.R;
import com.branoro.stub.StubServer;
import com.branoro.stub.UpdateHandler;
import com.drarezo.main.activity.MainActivity;
import com.drarezo.muc.api.MucSdk;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A login of demo (the login stand-in's account): the main screen that follows checks for updates itself. */
@RunWith(RobolectricTestRunner.class)
public class LoginUpdateCheckTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
        // the Application's own login service, with its login listener, is made on the stand-in
        MucSdk.INSTANCE = null;
    }

    @Test
    public void theMainScreenAfterALoginTellsOfANewerVersion() throws Exception {
        UpdateHandler.publish("9.9.9", 999999999, "Faster chat", false);
        assertTrue(MucSdk.getInstance().pwdLogin("demo", "demo1234").blockingFirst().isSuccess());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        long end = System.currentTimeMillis() + 15000;
        while (main.getSupportFragmentManager().findFragmentByTag("sd") == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.content);
        assertTrue(content.getText().toString(), content.getText().toString().contains("9.9.9"));
    }
}
