package com.drarezo.session.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.session.ChatFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.im.manager.GroupManagerAccessor;

/** The group settings' star row, tapped by its label, stars the group with the IM server. */
@RunWith(RobolectricTestRunner.class)
public class GroupSettingActivityTest {
    private ChatFixture im;

    @Before
    public void login() throws Exception {
        im = ChatFixture.login();
    }

    @After
    public void logout() throws Exception {
        im.close();
    }

    private static TextView label(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = label(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void starRowStarsTheGroup() throws Exception {
        TeamInfo team = GroupManagerAccessor.getGroupManager().create(new String[]{"bob"}, null, new String[]{"Bob"}, null, "alice", "Team A");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupSettingActivity.class)
                .putExtra(GroupSettingActivity.EXTRA_SID, team.getTeam_id());
        GroupSettingActivity screen = Robolectric.buildActivity(GroupSettingActivity.class, intent).setup().get();
        TextView star = label(screen.getWindow().getDecorView(), "Star group");
        ((View) star.getParent()).performClick();

        ChatFixture.await(() -> GroupManagerAccessor.getGroupManager().getLocalCategoryGroupList().contains(team));
        assertTrue(screen.starSwitch.isChecked());
        List<TeamInfo> starred = GroupManagerAccessor.getGroupManager().getRemoteCategoryGroupList().blockingFirst();
        assertEquals(1, starred.size());
        assertEquals(team.getTeam_id(), starred.get(0).getTeam_id());
    }
}
