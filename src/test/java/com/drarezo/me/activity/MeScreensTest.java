package com.drarezo.me.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.branoro.ConnectApplication;
import com.branoro.connect.R;
import com.branoro.stub.StubServer;
import com.drarezo.mam.MamSdk;
import com.drarezo.muc.api.MucSdk;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** The me tab's screens, logged in as demo of the login stand-in (a person of the org stand-in's company). */
@RunWith(RobolectricTestRunner.class)
public class MeScreensTest {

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

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void settingsOpenTheMessageNotificationAndDataUsageScreens() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_message).performClick();
        Intent message = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingMessageActivity.class.getName(), message.getComponent().getClassName());
        Robolectric.buildActivity(SettingMessageActivity.class, message).setup();
        settings.findViewById(R.id.setting_app_bytes).performClick();
        Intent bytes = shadowOf(app).getNextStartedActivity();
        assertEquals(AppBytesActivity.class.getName(), bytes.getComponent().getClassName());
        Robolectric.buildActivity(AppBytesActivity.class, bytes).setup();
    }

    @Test
    public void myInformationShowsTheMobileWithItsArea() throws Exception {
        V5MeActivity me = Robolectric.buildActivity(V5MeActivity.class).setup().get();
        await(() -> me.phoneTV.getText().toString().contains("("));
        assertEquals("13600000042 (北京 北京)", me.phoneTV.getText().toString());
    }

    @Test
    public void aSavedSignatureIsWhatMyInformationShowsWhenOpenedAgain() throws Exception {
        MyStateActivity edit = Robolectric.buildActivity(MyStateActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.my_state_edit)).setText("Busy coding");
        edit.findViewById(R.id.my_state_save).performClick();
        await(edit::isFinishing);
        V5MeActivity me = Robolectric.buildActivity(V5MeActivity.class,
                new Intent(app, V5MeActivity.class).putExtra("state", "old")).setup().get();
        await(() -> me.stateTV.getText().toString().equals("Busy coding"));
    }

    @Test
    public void aboutSaysTheVersionIsTheNewestWhenNothingNewerIsPublished() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        await(() -> MamSdk.appVersion() != null);
        about.updateOption.performClick();
        assertEquals(app.getString(R.string.setting_about_is_latest_version), ShadowToast.getTextOfLatestToast());
    }
}
