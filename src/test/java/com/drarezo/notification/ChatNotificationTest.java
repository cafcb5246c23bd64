package com.drarezo.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.drarezo.session.ChatFixture;
import com.drarezo.session.chat.V5ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * alice, logged in to the IM stand-in, gets bob's text from his own client: the app posts it on the
 * message channel (her new-message switch is on, as for every new user), and its tap opens the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatNotificationTest {

    @Test
    public void aColleaguesTextIsNotifiedAndItsTapOpensTheChat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        try (ChatFixture chat = ChatFixture.login()) {
            chat.bobSays("lunch at noon?");
            ChatFixture.await(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        }
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Bob", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals(app.getString(com.branoro.connect.R.string.notification_channel_msg_id), shown.getChannelId());

        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(ChatFixture.chatSid(), tap.getStringExtra("sid"));
        assertTrue(tap.getBooleanExtra(V5NotificationHelper.EXTRA_REFRESH_UNREAD, false));
        assertEquals(V5ChatActivity.class.getName(),
                app.getPackageManager().resolveActivity(tap, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
    }
}
