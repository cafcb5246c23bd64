package com.drarezo.me.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.branoro.ConnectApplication;
import com.branoro.connect.R;
import com.branoro.stub.FeedbackHandler;
import com.branoro.stub.LoginHandler;
import com.branoro.stub.StubServer;
import com.drarezo.muc.api.MucSdk;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The feedback screen, opened by the action showFeedback starts, posts the typed text to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
        LoginHandler.register();
    }

    @Test
    public void submittedFeedbackReachesTheServer() throws Exception {
        MucSdk.INSTANCE = null;
        ((ConnectApplication) RuntimeEnvironment.getApplication()).initMuc();
        assertTrue(MucSdk.getInstance().pwdLogin("demo", "demo1234").blockingFirst().isSuccess());

        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app.getPackageName() + ".FeedbackActiviy");
        assertEquals(FeedbackActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        screen.inputFeedback.setText("The menu is hard to find");
        assertEquals("24/500", screen.wordCount.getText().toString());

        screen.findViewById(R.id.commit).performClick();
        long end = System.currentTimeMillis() + 10000;
        while (!screen.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(screen.isFinishing());
        List<FeedbackHandler.Feedback> received = FeedbackHandler.received();
        assertEquals("The menu is hard to find", received.get(received.size() - 1).content);
    }
}
