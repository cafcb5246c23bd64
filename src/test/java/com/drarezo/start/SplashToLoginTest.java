package com.drarezo.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.branoro.ConnectApplication;
import com.drarezo.im.ShadowMMKV;
import com.drarezo.muc.api.MucSdk;
import com.branoro.start.ScreenWalker;
import com.branoro.stub.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From the launcher, a first start with nobody logged in: the splash asks for the privacy
 * agreement, the guide page shows once, and the walk ends on the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashToLoginTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
        // A first start: no login and no settings left by a test that ran before in this JVM.
        ShadowMMKV.resetStores();
        MucSdk.INSTANCE = null;
    }

    @Test
    public void aLoggedOutFirstStartEndsOnTheLoginScreen() throws Exception {
        ScreenWalker walker = new ScreenWalker(null);
        Activity last = walker.walk(8);

        assertEquals("com.drarezo.start.activity.SplashActivity", walker.screens().get(0));
        assertTrue(walker.screens().contains("com.drarezo.start.activity.GuidePageActivity"));
        assertEquals("com.drarezo.start.activity.LoginActivity", last.getClass().getName());
        assertTrue(ConnectApplication.getInstance().isAgressPrivacyPolicy());
    }
}
