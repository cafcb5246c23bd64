package com.drarezo.session.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.branoro.connect.R;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.session.ChatFixture;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.im.manager.GroupManagerAccessor;

/** Posting a group notice: the notice reaches the other members as a bulletin message; an empty one is not posted. */
@RunWith(RobolectricTestRunner.class)
public class GroupBulletinActivityTest {
    private ChatFixture im;
    private TeamInfo team;

    @Before
    public void createGroup() throws Exception {
        im = ChatFixture.login();
        team = GroupManagerAccessor.getGroupManager().create(new String[]{"bob"}, null, new String[]{"Bob"}, null, "alice", "Team A");
    }

    @After
    public void logout() throws Exception {
        im.close();
    }

    private GroupBulletinActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupBulletinActivity.class)
                .putExtra(GroupBulletinActivity.EXTRA_SID, team.getTeam_id());
        return Robolectric.buildActivity(GroupBulletinActivity.class, intent).setup().get();
    }

    @Test
    public void noticeReachesTheMembers() throws Exception {
        GroupBulletinActivity screen = open();
        ((EditText) screen.findViewById(R.id.group_bulletin_edit)).setText("Meeting at 3");
        screen.findViewById(R.id.group_bulletin_publish).performClick();
        assertTrue(screen.isFinishing());
        JsonObject notice = im.bob.awaitMessage(m -> m.get("subType").getAsInt() == MessageType.SubType.MESSAGE_CHAT_BULLETIN.getValue());
        assertEquals(team.getTeam_id(), notice.get("sId").getAsString());
        assertEquals("Meeting at 3", notice.get("body").getAsString());
    }

    @Test
    public void emptyNoticeIsNotPosted() {
        GroupBulletinActivity screen = open();
        ((EditText) screen.findViewById(R.id.group_bulletin_edit)).setText("   ");
        screen.findViewById(R.id.group_bulletin_publish).performClick();
        assertFalse(screen.isFinishing());
        assertEquals(screen.getString(R.string.p_session_group_bulletin_empty), ShadowToast.getTextOfLatestToast());
    }
}
