package com.drarezo.session.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.branoro.connect.R;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.type.DataFetchType;
import com.drarezo.session.ChatFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.im.manager.GroupManagerAccessor;

/** Renaming a group on its name screen reaches the IM server; an empty name is refused. */
@RunWith(RobolectricTestRunner.class)
public class GroupNameActivityTest {
    private ChatFixture im;
    private TeamInfo team;

    @Before
    public void createGroup() throws Exception {
        im = ChatFixture.login();
        // as CreateGroupHandler creates one: members, their app keys and names, head, owner, name
        team = GroupManagerAccessor.getGroupManager().create(new String[]{"bob"}, null, new String[]{"Bob"}, null, "alice", "Team A");
    }

    @After
    public void logout() throws Exception {
        im.close();
    }

    private GroupNameActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupNameActivity.class)
                .putExtra(GroupNameActivity.SID_EXTRA, team.getTeam_id());
        GroupNameActivity screen = Robolectric.buildActivity(GroupNameActivity.class, intent).setup().get();
        EditText name = screen.findViewById(R.id.group_name_edit);
        ChatFixture.await(() -> "Team A".equals(name.getText().toString()));
        return screen;
    }

    @Test
    public void renameReachesTheServer() throws Exception {
        GroupNameActivity screen = open();
        ((EditText) screen.findViewById(R.id.group_name_edit)).setText("Team B");
        ((Button) screen.findViewById(R.id.group_name_save)).performClick();
        ChatFixture.await(screen::isFinishing);
        assertEquals("Team B", GroupManagerAccessor.getGroupManager().getTeam(team.getTeam_id(), DataFetchType.REMOTE).getName());
    }

    @Test
    public void emptyNameIsRefused() throws Exception {
        GroupNameActivity screen = open();
        ((EditText) screen.findViewById(R.id.group_name_edit)).setText("  ");
        ((Button) screen.findViewById(R.id.group_name_save)).performClick();
        assertFalse(screen.isFinishing());
        assertEquals("Team A", GroupManagerAccessor.getGroupManager().getTeam(team.getTeam_id(), DataFetchType.REMOTE).getName());
    }
}
