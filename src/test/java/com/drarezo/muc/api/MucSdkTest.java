package com.drarezo.muc.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.branoro.bean.ErrorTipBean;
import com.branoro.connect.R;
import com.branoro.stub.LoginHandler;
import com.branoro.stub.StubServer;
import com.drarezo.http.error.McHttpException;
import com.drarezo.http.result.Result;
import com.drarezo.muc.api.model.LoginInfo;
import com.drarezo.muc.api.callback.MucAuthListener;
import com.drarezo.muc.api.error.MucAuthException;
import com.drarezo.muc.core.MucRepository;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The login SDK against the server stand-in: password login, a refused password, the automatic
 * login of the next start with the stored token password, and logout.
 */
@RunWith(RobolectricTestRunner.class)
public class MucSdkTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
        LoginHandler.register();
        LoginHandler.addAccount("alice", "secret123", "Alice Liu");
    }

    @Before
    public void init() {
        startSdk();
    }

    /** What a start of the app does: a fresh SDK over the same stored state. */
    private static void startSdk() {
        Context app = RuntimeEnvironment.getApplication();
        MucSdk.INSTANCE = null;
        MucRepository.migrateToKvStore(app);
        MucOption option = new MucOption();
        option.host = LoginHandler.baseUrl();
        option.appKey = "connect-test-key";
        MucSdk.init(app, option);
    }

    @Test
    public void passwordLoginStoresTheLogin() {
        Result<LoginInfo> result = MucSdk.getInstance().pwdLogin("Alice", "secret123").blockingFirst();

        assertTrue(result.isSuccess());
        assertEquals("alice", result.getData().getUserInfo().getUid());
        assertEquals("Alice Liu", MucSdk.curUserInfo().getName());
        assertTrue(MucSdk.isLogin());
        assertEquals(result.getData().getAccessToken(), MucSdk.accessToken());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersCode() {
        try {
            MucSdk.getInstance().pwdLogin("alice", "wrong-pass").blockingFirst();
            fail("a wrong password must not log in");
        } catch (McHttpException e) {
            assertEquals(61003, e.getErrorCode());
            // the login screen shows the text the app keeps for this code
            Context app = RuntimeEnvironment.getApplication();
            assertEquals(app.getString(R.string.p_start_password_error), ErrorTipBean.getBusinessErrorMsg(app, e.getErrorCode()));
        }
        assertFalse(MucSdk.isLogin());
    }

    @Test
    public void nextStartLogsInByItselfAndLogoutEndsIt() {
        String firstToken = MucSdk.getInstance().pwdLogin("alice", "secret123").blockingFirst().getData().getAccessToken();

        startSdk();
        assertTrue(MucSdk.canLogin());
        Result<LoginInfo> auto = MucSdk.getInstance().autoLogin().blockingFirst();
        assertTrue(auto.isSuccess());
        assertNotEquals(firstToken, auto.getData().getAccessToken());
        assertEquals("alice", MucSdk.uid());

        MucSdk.getInstance().logout();
        assertFalse(MucSdk.isLogin());
        assertFalse(MucSdk.canLogin());
    }

    @Test
    public void passwordChangedOnTheServerEndsTheAutomaticLogin() {
        LoginHandler.addAccount("bob", "first-pass", "Bob Wang");
        MucSdk.getInstance().pwdLogin("bob", "first-pass").blockingFirst();
        // the password is changed elsewhere: the token password the device holds is gone
        LoginHandler.addAccount("bob", "second-pass", "Bob Wang");

        startSdk();
        List<String> invalid = new ArrayList<>();
        List<Throwable> failures = new ArrayList<>();
        MucSdk.regPwdInvalid((code, msg) -> invalid.add(code), null);
        MucSdk.regAuthCallback(new MucAuthListener() {
            @Override
            public void onLoginSuccess(LoginInfo loginInfo) {
            }

            @Override
            public void onLoginFail(Throwable error) {
                failures.add(error);
            }

            @Override
            public void onLogout() {
            }
        }, null);
        try {
            MucSdk.getInstance().autoLogin().blockingFirst();
            fail("the stale token password must be refused");
        } catch (McHttpException e) {
            assertEquals(61018, e.getErrorCode());
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, invalid.size());
        assertEquals("61018", invalid.get(0));
        assertTrue(failures.get(0) instanceof MucAuthException);
        assertFalse(MucSdk.canLogin());
    }
}
