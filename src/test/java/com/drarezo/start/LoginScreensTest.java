package com.drarezo.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.branoro.ConnectApplication;
import com.branoro.connect.R;
import com.branoro.stub.LoginHandler;
import com.branoro.stub.StubServer;
import com.drarezo.main.activity.MainActivity;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.start.activity.LockActivity;
import com.drarezo.start.activity.LoginActivity;
import com.drarezo.start.fragment.LoginFragment;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The login screen against the login stand-in (account demo / demo1234).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
        LoginHandler.register();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /** What a start of the app does: a fresh login SDK pointed at the stand-in. */
    @Before
    public void freshSdk() {
        MucSdk.INSTANCE = null;
        ((ConnectApplication) app).initMuc();
        MucSdk.getInstance().logout();
    }

    private LoginFragment openLogin(String user, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        LoginFragment fragment = (LoginFragment) activity.getSupportFragmentManager().findFragmentById(R.id.login_layout);
        fragment.usernameET.setText(user);
        fragment.passwordET.setText(password);
        // the privacy row PrivacyProtocolAspect adds to the bottom bar; its around advice on
        // login asks for the agreement first when it is not ticked
        ((CheckBox) fragment.getView().findViewById(R.id.remember_protocol)).setChecked(true);
        return fragment;
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        boolean ok;
        while (!(ok = done.getAsBoolean()) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", ok);
    }

    @Test
    public void anEmptyAccountIsCaughtBeforeAnyRequest() {
        openLogin("  ", "demo1234").clickLogin();
        assertEquals(app.getString(R.string.login_username_cannot_be_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(MucSdk.isLogin());
    }

    @Test
    public void aWrongPasswordShowsTheMessageOfItsCode() throws Exception {
        openLogin("demo", "wrong-pass").clickLogin();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.p_start_password_error), ShadowToast.getTextOfLatestToast());
        assertFalse(MucSdk.isLogin());
    }

    @Test
    public void nameAndPasswordLeadOnToTheMainScreen() throws Exception {
        openLogin("demo", "demo1234").clickLogin();
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertTrue(MucSdk.isLogin());
        // a first login offers the pattern lock first; "not now" goes on to the main screen
        assertEquals(LockActivity.class.getName(), next[0].getComponent().getClassName());
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, next[0]).setup().get();
        lock.findViewById(com.exmidea.R.id.cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertNotNull(main);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }
}
