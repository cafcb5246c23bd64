/*
 * Forwards member grid clicks to GroupSettingActivity: the add cell calls showCoCoDialog, and
 * every member tap calls clickGroupMember with null, whatever the member or position.
 */
package session.group.setting;

import com.drarezo.im.api.model.Member;
import com.drarezo.session.adapter.GroupSettingMemberAdapter;
import com.drarezo.session.setting.GroupSettingActivity;

public class GroupSettingMemberListener implements GroupSettingMemberAdapter.OnMemberClickListener {
    private final GroupSettingActivity activity;

    public GroupSettingMemberListener(GroupSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAddClick() {
        activity.showCoCoDialog();
    }

    @Override
    public void onMemberClick(Member member, int position) {
        activity.clickGroupMember(null);
    }
}
