package com.drarezo.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.branoro.ConnectApplication;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.SplashAdBean;
import com.branoro.connect.R;
import com.drarezo.start.activity.SplashActivity;
import com.drarezo.util.MMKVExtension;
import com.drarezo.util.McPreferences;
import com.drarezo.im.ShadowMMKV;
import com.drarezo.muc.api.MucSdk;
import com.branoro.start.ScreenWalker;
import com.branoro.stub.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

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

    /** An earlier version's stored login whose password no longer holds: the start goes on to the login screen. */
    @Test
    public void aStoredLoginThatFailsEndsOnTheLoginScreen() throws Exception {
        ConfigBean.getInstance().config("sys_last_login_uid", "demo");
        MMKVExtension.mmkvWithIDcrypt(ConfigBean.CONFIG_PREFIX + "demo", 2).putString("user_password", "changed since");
        List<Throwable> crashes = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            Activity last = new ScreenWalker(null).walk(8);
            assertEquals("com.drarezo.start.activity.LoginActivity", last.getClass().getName());
        } finally {
            RxJavaPlugins.reset();
            ShadowMMKV.resetStores();
        }
        assertTrue(crashes.toString(), crashes.isEmpty());
    }

    /** A splash ad that may be skipped: the skip tap moves on once, a second tap does not move on again. */
    @Test
    public void skippingTheAdMovesOnOnce() throws Exception {
        ConnectApplication.getInstance().agressPrivacyPolicy();
        long now = System.currentTimeMillis();
        McPreferences prefs = McPreferences.Companion.getDefault();
        prefs.putString(SplashAdBean.adUrlKey, "ad.png");
        prefs.putLong(SplashAdBean.startTimeKey, now - 60000);
        prefs.putLong(SplashAdBean.expiredTimeKey, now + 60000);
        prefs.putInt(SplashAdBean.stayDurationKey, 3);
        prefs.putBoolean(SplashAdBean.adSkipKey, true);
        try {
            View skip = Robolectric.buildActivity(SplashActivity.class).setup().get().findViewById(R.id.skip_tips);
            skip.performClick();
            Thread.sleep(600); // past the skip button's throttle
            skip.performClick();
            Thread.sleep(1000); // the next screen is chosen on an io thread
            shadowOf(Looper.getMainLooper()).idle(); // and opened on the main thread
            assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        } finally {
            ShadowMMKV.resetStores();
        }
    }

    /** A stored ad whose time has ended is not shown, and the splash moves on. */
    @Test
    public void anAdPastItsTimeMovesOn() throws Exception {
        ConnectApplication.getInstance().agressPrivacyPolicy();
        long now = System.currentTimeMillis();
        McPreferences prefs = McPreferences.Companion.getDefault();
        prefs.putString(SplashAdBean.adUrlKey, "ad.png");
        prefs.putLong(SplashAdBean.startTimeKey, now - 120000);
        prefs.putLong(SplashAdBean.expiredTimeKey, now - 60000);
        prefs.putInt(SplashAdBean.stayDurationKey, 3);
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            Thread.sleep(1000); // the next screen is chosen on an io thread
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        } finally {
            ShadowMMKV.resetStores();
        }
    }

    /** With no stored login the next screen is opened on the main thread, not from the thread that looked the login up. */
    @Test
    public void withNoStoredLoginTheNextScreenOpensOnTheMainThread() throws Exception {
        ConnectApplication.getInstance().agressPrivacyPolicy();
        List<Runnable> io = new java.util.concurrent.CopyOnWriteArrayList<>();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.from(io::add));
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            Thread lookup = new Thread(() -> {
                while (!io.isEmpty()) io.remove(0).run();
            });
            lookup.start();
            lookup.join(10000);
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        } finally {
            RxJavaPlugins.reset();
            ShadowMMKV.resetStores();
        }
    }

    /** A splash ad of type 2 (a web page): the page shows in the splash's ad layout. */
    @Test
    public void aWebPageAdShowsOnTheSplash() throws Exception {
        ConnectApplication.getInstance().agressPrivacyPolicy();
        long now = System.currentTimeMillis();
        McPreferences prefs = McPreferences.Companion.getDefault();
        prefs.putString(SplashAdBean.adUrlKey, "https://ads.example/ad.html");
        prefs.putString(SplashAdBean.typeKey, "2");
        prefs.putLong(SplashAdBean.startTimeKey, now - 60000);
        prefs.putLong(SplashAdBean.expiredTimeKey, now + 60000);
        prefs.putInt(SplashAdBean.stayDurationKey, 3);
        try {
            ViewGroup ad = Robolectric.buildActivity(SplashActivity.class).setup().get().findViewById(R.id.ad_layout);
            WebView page = null;
            for (int i = 0; i < ad.getChildCount(); i++) {
                if (ad.getChildAt(i) instanceof WebView) page = (WebView) ad.getChildAt(i);
            }
            assertNotNull(page);
            assertTrue(page.isShown());
            assertEquals("https://ads.example/ad.html", shadowOf(page).getLastLoadedUrl());
        } finally {
            ShadowMMKV.resetStores();
        }
    }
}
