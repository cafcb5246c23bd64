package com.drarezo.session.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.ConnectApplication;
import com.branoro.stub.LoginHandler;
import com.drarezo.favorites.MergeMsgListActivity;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.session.ChatFixture;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.im.manager.MessageManagerAccessor;

/** Messages bob forwards merged show as one cell that opens their list. */
@RunWith(RobolectricTestRunner.class)
public class MergedMessageTest {
    private ChatFixture im;

    @Before
    public void login() throws Exception {
        im = ChatFixture.login();
        // the chat marks what it shows read as the logged-in user
        LoginHandler.addAccount("alice", "secret123", "Alice", "alice");
        MucSdk.INSTANCE = null;
        ((ConnectApplication) RuntimeEnvironment.getApplication()).initMuc();
        MucSdk.getInstance().pwdLogin("alice", "secret123").blockingFirst();
    }

    @After
    public void logout() throws Exception {
        im.close();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void mergedMessageShowsAsACellAndOpensItsList() throws Exception {
        JsonArray merged = new JsonArray();
        for (String text : new String[]{"first point", "second point"}) {
            JsonObject m = new JsonObject();
            m.addProperty("mid", "m-" + text.hashCode());
            m.addProperty("fId", "carol");
            m.addProperty("fName", "Carol");
            m.addProperty("type", MessageType.MESSAGE_CHAT.getTypeValue());
            m.addProperty("subType", MessageType.SubType.MESSAGE_CHAT_COMMON.getValue());
            m.addProperty("body", text);
            merged.add(m);
        }
        im.bob.send(ChatFixture.chatSid(), "alice", MessageType.MESSAGE_CHAT.getTypeValue(),
                MessageType.SubType.MESSAGE_CHAT_MERGE.getValue(), merged);
        ChatFixture.await(() -> MessageManagerAccessor.getMessageManager()
                .query("SELECT * FROM Message WHERE sid = ?", ChatFixture.chatSid()).size() == 1);

        Intent intent = V5ChatActivity.intent(RuntimeEnvironment.getApplication()).sid(ChatFixture.chatSid()).uid("bob").name("Bob").get();
        V5ChatActivity chat = Robolectric.buildActivity(V5ChatActivity.class, intent).setup().visible().get();
        View list = chat.getChatFragment().chatListView;
        ChatFixture.await(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 2000);
            return find(list, "Carol:first point") != null;
        });
        assertNotNull(find(list, "Carol:second point"));

        View cell = find(list, "Carol:first point");
        while (!cell.hasOnClickListeners()) {
            cell = (View) cell.getParent();
        }
        cell.performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MergeMsgListActivity.class.getName(), open.getComponent().getClassName());
    }
}
