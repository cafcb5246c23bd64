/*
 * Handles a failed group star change in GroupSettingActivity. A coded error shows the server's
 * message; any other error shows the star-failed string. Both cases then toggle starSwitch once,
 * reversing its current position.
 */
package session.group.setting;

import com.drarezo.im.api.exception.ImExceptionConsumer;
import com.drarezo.session.setting.GroupSettingActivity;
import com.branoro.connect.R;

public class GroupStarErrorConsumer extends ImExceptionConsumer {
    private final GroupSettingActivity activity;

    public GroupStarErrorConsumer(GroupSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(String code, String msg) {
        activity.showTips(3,msg);
        activity.starSwitch.toggle();
    }

    @Override
    public void onOtherError(Throwable throwable) {
        super.onOtherError(throwable);
        activity.showTips(3,activity.getString(R.string.p_session_star_group_failed));
        activity.starSwitch.toggle();
    }
}
