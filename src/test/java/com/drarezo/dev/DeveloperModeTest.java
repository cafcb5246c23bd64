package com.drarezo.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.branoro.ConnectApplication;
import com.branoro.connect.R;
import com.branoro.stub.StubServer;
import com.drarezo.dev.uikit.activity.ContactsDemoActivity;
import com.drarezo.dev.uikit.activity.IMDemoActivity;
import com.drarezo.main.activity.MainActivity;
import com.drarezo.main.HomeFragment;
import com.drarezo.me.activity.AboutActivity;
import com.drarezo.me.activity.SettingActivity;
import com.drarezo.me.fragment.V5MeFragment;
import com.drarezo.muc.api.MucSdk;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The me tab's developer mode, logged in as demo: settings, about, ten taps on the app icon, the
 * dialog's OK opens the developer screen, whose rows open the IM demo and the contact group demo.
 */
@RunWith(RobolectricTestRunner.class)
public class DeveloperModeTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void login() {
        MucSdk.INSTANCE = null;
        ((ConnectApplication) app).initMuc();
        assertTrue(MucSdk.getInstance().pwdLogin("demo", "demo1234").blockingFirst().isSuccess());
    }

    private <T extends Activity> T open(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(type.getName(), target.activityInfo.name);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void clickRow(DevActivity dev, String name) {
        ListView rows = findList(dev.getWindow().getDecorView());
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (name.equals(rows.getAdapter().getItem(i))) {
                rows.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static ListView findList(android.view.View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void developerModeOpensTheImAndContactsDemos() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.main);
        home.bottomNavigationView.setSelectedItemId(R.id.tab_me);
        shadowOf(Looper.getMainLooper()).idle();
        ((V5MeFragment) home.getCurrentFragment()).settingTV.performClick();
        SettingActivity settings = open(SettingActivity.class);
        settings.findViewById(R.id.setting_about).performClick();
        AboutActivity about = open(AboutActivity.class);

        for (int i = 0; i < 10; i++) {
            about.iconIV.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DevActivity dev = open(DevActivity.class);

        clickRow(dev, "IM实例");
        IMDemoActivity im = open(IMDemoActivity.class);
        assertTrue(((Button) im.findViewById(R.id.log_enable_btn)).getText().toString().startsWith("IM Log is enable"));

        clickRow(dev, "联系人分组");
        open(ContactsDemoActivity.class);
    }
}
