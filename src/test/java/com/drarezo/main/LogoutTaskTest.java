package com.drarezo.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branoro.stub.LoginHandler;
import com.branoro.stub.StubServer;
import com.drarezo.muc.api.MucSdk;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Logging out as the main screen does it (MainHelper.logoutInBackground runs LogoutTask): the
 * login ends and the next start no longer logs in by itself.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutTaskTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
        LoginHandler.register();
    }

    @Test
    public void logoutEndsTheLoginAndTheAutomaticLogin() throws Exception {
        // the app (ConnectApplication) has set up the login SDK against the server stand-in
        assertTrue(MucSdk.getInstance().pwdLogin("demo", "demo1234").blockingFirst().isSuccess());
        assertTrue(MucSdk.canLogin());

        LogoutTask.INSTANCE.call();

        assertFalse(MucSdk.isLogin());
        assertFalse(MucSdk.canLogin());
    }
}
