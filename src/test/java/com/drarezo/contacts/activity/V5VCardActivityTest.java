package com.drarezo.contacts.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.branoro.connect.BuildConfig;
import com.branoro.connect.R;
import com.drarezo.contacts.choose.ChooseScreensTest;
import com.drarezo.session.ChatFixture;
import com.drarezo.session.chat.V5ChatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import app.im.manager.SidManagerAccessor;

/** The contact card's chat button opens the chat with that person (signed in as alice). */
@RunWith(RobolectricTestRunner.class)
public class V5VCardActivityTest {
    private ChatFixture im;

    @Before
    public void signIn() throws Exception {
        im = ChooseScreensTest.signInAsAlice();
    }

    @After
    public void signOut() throws Exception {
        im.close();
    }

    @Test
    public void chatButtonOpensTheChatWithThatPerson() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), V5VCardActivity.class)
                .putExtra("uid", "zhangwei").putExtra("appkey", BuildConfig.APP_KEY);
        V5VCardActivity card = Robolectric.buildActivity(V5VCardActivity.class, intent).setup().get();
        ChatFixture.await(() -> card.getUser() != null);
        card.getHeader().findViewById(R.id.fl_chat).performClick();

        Intent chat = Shadows.shadowOf(card).getNextStartedActivity();
        assertEquals(V5ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("zhangwei", chat.getStringExtra(V5ChatActivity.EXTRA_UID));
        assertEquals(SidManagerAccessor.getSidManager().getChatSid("alice", "zhangwei"), chat.getStringExtra(V5ChatActivity.EXTRA_SID));
    }
}
