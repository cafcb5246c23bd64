package com.drarezo.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branoro.start.ScreenWalker;
import com.branoro.stub.StubServer;
import com.branoro.stub.im.ImStubServer;
import com.drarezo.im.ImTestPeer;
import com.drarezo.im.ShadowMMKV;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.api.type.StatusCode;
import com.drarezo.main.HomeFragment;
import com.drarezo.main.activity.MainActivity;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.session.ChatFixture;
import com.drarezo.session.chat.V5ChatActivity;
import com.drarezo.session.fragment.V5SessionFragment;
import com.google.gson.JsonPrimitive;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.im.manager.SidManagerAccessor;

/**
 * From the launcher, README's account logs in on the login screen and the IM follows: a colleague's
 * text shows on the session tab, its row opens the chat, and the reply typed there reaches him.
 */
@RunWith(RobolectricTestRunner.class)
public class StartToChatTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
        ImStubServer.reset();
        ShadowMMKV.resetStores();
        MucSdk.INSTANCE = null;
    }

    /** The clickable part of the laid-out row of the list that shows text, or null. */
    private static View row(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        View view = find(list, text);
        while (view != null && view != list && !view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view == list ? null : view;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aColleaguesTextOpensTheChatAndTheReplyReachesHim() throws Exception {
        System.setProperty("login", "demo:demo1234");
        Activity last;
        try {
            last = new ScreenWalker(null).walk(8);
        } finally {
            System.clearProperty("login");
        }
        assertTrue(last instanceof MainActivity);
        ChatFixture.await(() -> ImStubServer.onlineUsers().contains("demo") && MIMClient.getStatus() == StatusCode.LOGIN_SUCCESS);
        // the login's loading dialog (a plain Dialog) is gone; the caller ID offer may show over the main screen
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing() && dialog.getClass() == Dialog.class);
        }

        String[] socket = System.getProperty(ImStubServer.SOCKET_PROPERTY).split(":");
        try (ImTestPeer colleague = new ImTestPeer(socket[0], Integer.parseInt(socket[1]))) {
            colleague.login("zhangwei", "token-z");
            colleague.send(SidManagerAccessor.getSidManager().getChatSid("demo", "zhangwei"), "demo", MessageType.MESSAGE_CHAT.getTypeValue(),
                    MessageType.SubType.MESSAGE_CHAT_COMMON.getValue(), new JsonPrimitive("lunch at noon?"));

            HomeFragment home = (HomeFragment) ((MainActivity) last).getSupportFragmentManager().findFragmentById(com.branoro.connect.R.id.main);
            RecyclerView sessions = ((V5SessionFragment) home.getCurrentFragment()).recyclerView;
            ChatFixture.await(() -> row(sessions, "lunch at noon?") != null);
            row(sessions, "lunch at noon?").performClick();
            ChatFixture.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(V5ChatActivity.class.getName(), next.getComponent().getClassName());

            V5ChatActivity chat = Robolectric.buildActivity(V5ChatActivity.class, next).setup().get();
            ChatFixture.await(() -> chat.getChatFragment().getChatAdapter().getMessages().stream().anyMatch(m -> "lunch at noon?".equals(m.getBody())));
            chat.chatBottomEdit.setText("yes, see you");
            chat.chatSendBtn.performClick();
            // the chat's read receipt for his text comes first (a body of mids)
            assertEquals("demo", colleague.awaitMessage(m -> m.get("body").isJsonPrimitive() && "yes, see you".equals(m.get("body").getAsString())).get("fId").getAsString());
        }
    }
}
