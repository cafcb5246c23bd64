package com.drarezo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.branoro.ConnectApplication;
import com.branoro.connect.R;
import com.branoro.stub.LoginHandler;
import com.branoro.map.sdk.event.UpdateAppEvent;
import com.branoro.stub.StubServer;
import com.branoro.stub.UpdateHandler;
import com.drarezo.contacts.fragment.ContactsFragment;
import com.drarezo.main.activity.MainActivity;
import com.drarezo.me.activity.SettingActivity;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.session.fragment.V5SessionFragment;
import com.drarezo.start.activity.LoginActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The main screen after a login with the stand-in's account demo / demo1234. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
        LoginHandler.register();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void login() {
        MucSdk.INSTANCE = null;
        ((ConnectApplication) app).initMuc();
        assertTrue(MucSdk.getInstance().pwdLogin("demo", "demo1234").blockingFirst().isSuccess());
    }

    @Test
    public void showsItsTabsAndSwitchesBetweenThem() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.main);
        assertEquals(4, home.bottomNavigationView.getMenu().size());
        assertTrue(home.getCurrentFragment() instanceof V5SessionFragment);

        home.bottomNavigationView.setSelectedItemId(R.id.tab_contacts);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, home.viewpager.getCurrentItem());
        assertTrue(home.getCurrentFragment() instanceof ContactsFragment);
    }

    @Test
    public void logoutFromTheSettingsReturnsToLogin() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_logout).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        long end = System.currentTimeMillis() + 15000;
        while (MucSdk.canLogin() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(MucSdk.canLogin());
    }

    @Test
    public void updateCheckTellsOfANewerVersion() throws Exception {
        UpdateHandler.register();
        UpdateHandler.publish("9.9.9", 999999999, "Faster chat", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EventBus.getDefault().post(new UpdateAppEvent());
        long end = System.currentTimeMillis() + 15000;
        while (main.getSupportFragmentManager().findFragmentByTag("sd") == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.content);
        assertTrue(content.getText().toString(), content.getText().toString().contains("9.9.9"));
        assertTrue(content.getText().toString().contains("Faster chat"));
    }
}
