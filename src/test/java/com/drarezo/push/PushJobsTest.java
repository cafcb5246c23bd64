package com.drarezo.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.branoro.ConnectApplication;
import com.branoro.bean.SettingBean;
import com.branoro.stub.PushHandler;
import com.branoro.stub.StubServer;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.IMSession;
import com.drarezo.main.activity.MainActivity;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.notification.V5NotificationHelper;
import com.drarezo.start.activity.McLaunchActivity;
import com.drarezo.util.PushUtil;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.function.Supplier;

/**
 * Push, logged in as demo of the login stand-in: the token the push SDK gives is bound on the push
 * server, and a message a vendor delivers shows the app's notification, whose tap opens the launch
 * screen, which goes on to the main screen; a chat message the app notifies opens its screen by action.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Before
    public void loggedIn() {
        PushHandler.reset();
        MucSdk.INSTANCE = null;
        ((ConnectApplication) RuntimeEnvironment.getApplication()).initMuc();
        assertTrue(MucSdk.getInstance().pwdLogin("demo", "demo1234").blockingFirst().isSuccess());
    }

    /** The first non-null value, idling the main looper between tries (values may be taken once). */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        T result = value.get();
        for (int i = 0; i < 750 && result == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            result = value.get();
        }
        assertNotNull(result);
        return result;
    }

    @Test
    public void afterLoginTheSdkTokenIsBoundForTheAccount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // what MainHelper.handleImResult does once the IM has logged in
        PushUtil.register(app);

        String token = await(() -> PushHandler.boundToken(MucSdk.uid()));
        assertEquals(PushServiceFactory.getCloudPushService().getDeviceId(), token);
        assertEquals(token, PushUtil.getHuaWeiToken(app));
    }

    @Test
    public void aVendorMessageIsNotifiedAndItsTapOpensTheLaunchScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MiPushMessage message = new MiPushMessage();
        message.setContent("Your leave request was approved");
        message.setDescription("Approvals");
        message.setExtra(Collections.singletonMap("msgid", "m-42"));
        MiPushClient.deliver(app, message, false);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = await(() -> shadowOf(manager).getAllNotifications().stream()
                .filter(n -> "Your leave request was approved".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT))))
                .findFirst().orElse(null));
        assertEquals("Approvals", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
        // on the app's message channel, which V5NotificationHelper made
        assertEquals(app.getString(com.branoro.connect.R.string.notification_channel_msg_id), shown.getChannelId());
        assertNotNull(manager.getNotificationChannel(shown.getChannelId()));

        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("m-42", new JSONObject(tap.getStringExtra("extras")).getString("msgid"));
        ResolveInfo target = app.getPackageManager().resolveActivity(tap, 0);
        assertEquals(McLaunchActivity.class.getName(), target.activityInfo.name);

        McLaunchActivity launch = Robolectric.buildActivity(McLaunchActivity.class, tap).setup().get();
        Intent next = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launch.isFinishing());
    }

    @Test
    public void aGroupAssistantMessageIsNotifiedAndItsTapOpensTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the user's new-message switch, as the IM server's client cache gives it
        SettingBean.getInstance().getClientCache().setNew_msg_notify(true);
        IMMessage message = new IMMessage();
        message.setFId("zhaolei");
        IMSession session = new IMSession();
        session.setId(42);
        session.setSid("group_assistant");
        session.setName("Group assistant");
        session.setMessage(message);

        V5NotificationHelper.getInstance(app).notify(session);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(42);
        assertEquals("Group assistant", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        ResolveInfo target = app.getPackageManager().resolveActivity(tap, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(MainActivity.class.getName(), target.activityInfo.name);
    }
}
