package com.drarezo.session.adapter;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;

import com.drarezo.im.api.model.IMSession;
import com.drarezo.session.ChatFixture;
import com.drarezo.session.activity.MuteAlertsActivity;
import com.drarezo.session.adapter.holder.V5SessionAdapterHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.im.manager.SessionManagerAccessor;

/** The session list: messages from bob make his session a row with bob's unread count on its badge. */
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

    @Test
    public void sessionRowShowsItsUnreadCount() throws Exception {
        im.bobSays("hi");
        im.bobSays("are you there?");
        ChatFixture.await(() -> bobsSession() != null && bobsSession().getUnread() == 2);

        List<IMSession> sessions = SessionManagerAccessor.getSessionManager().queryAll();
        V5SessionAdapter adapter = new V5SessionAdapter(0);
        adapter.submitList(sessions);
        int row = 0;
        while (!ChatFixture.chatSid().equals(sessions.get(row).getSid())) {
            row++;
        }
        FrameLayout parent = new FrameLayout(Robolectric.buildActivity(MuteAlertsActivity.class).setup().get());
        V5SessionAdapterHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(row));
        adapter.onBindViewHolder(holder, row);

        assertEquals(2, holder.getBadge().getBadgeNumber());
    }
}
