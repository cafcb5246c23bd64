package com.drarezo.session.adapter;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;

import com.drarezo.im.api.model.IMSession;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.session.ChatFixture;
import com.drarezo.session.activity.MuteAlertsActivity;
import com.drarezo.session.adapter.holder.V5SessionAdapterHolder;
import com.google.gson.JsonPrimitive;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.im.manager.GroupManagerAccessor;
import app.im.manager.SessionManagerAccessor;

/** The session list: messages from bob make his session a row with bob's unread count on its badge; a group's row shows its name. */
@RunWith(RobolectricTestRunner.class)
public class V5SessionAdapterTest {
    private ChatFixture im;

    @Before
    public void login() throws Exception {
        im = ChatFixture.login();
    }

    @After
    public void logout() throws Exception {
        im.close();
    }

    private static IMSession bobsSession() {
        return SessionManagerAccessor.getSessionManager().queryAll().stream()
                .filter(s -> ChatFixture.chatSid().equals(s.getSid())).findFirst().orElse(null);
    }

    /** The bound row of the session sid on the session list. */
    private static V5SessionAdapterHolder row(String sid) {
        List<IMSession> sessions = SessionManagerAccessor.getSessionManager().queryAll();
        V5SessionAdapter adapter = new V5SessionAdapter(0);
        adapter.submitList(sessions);
        int row = 0;
        while (!sid.equals(sessions.get(row).getSid())) {
            row++;
        }
        FrameLayout parent = new FrameLayout(Robolectric.buildActivity(MuteAlertsActivity.class).setup().get());
        V5SessionAdapterHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(row));
        adapter.onBindViewHolder(holder, row);
        return holder;
    }

    @Test
    public void sessionRowShowsItsUnreadCount() throws Exception {
        im.bobSays("hi");
        im.bobSays("are you there?");
        ChatFixture.await(() -> bobsSession() != null && bobsSession().getUnread() == 2);

        assertEquals(2, row(ChatFixture.chatSid()).getBadge().getBadgeNumber());
    }

    @Test
    public void aGroupsRowShowsItsTeamsName() throws Exception {
        // as the chooser's CreateGroupHandler makes it; bob writes in it
        String team = GroupManagerAccessor.getGroupManager().create(new String[]{"bob"}, null, new String[]{"Bob"}, null, "alice", "Bob,Alice").getTeam_id();
        im.bob.send(team, team, MessageType.MESSAGE_CHAT.getTypeValue(), MessageType.SubType.MESSAGE_CHAT_COMMON.getValue(), new JsonPrimitive("hello all"));
        ChatFixture.await(() -> SessionManagerAccessor.getSessionManager().queryAll().stream().anyMatch(s -> team.equals(s.getSid())));

        assertEquals("Bob,Alice", row(team).getTitleView().getText().toString());
    }
}
