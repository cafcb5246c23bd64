/*
 * Routes the group list's item actions to GroupFragment. Dismiss and leave go straight to the
 * fragment. An item click on a group the fragment reports as isCoco shows a dialog and is marked
 * as handled. Removing a star calls removeCategory on the group manager and reports failures as
 * tips.
 */
package session.group.callback;

import com.drarezo.contacts.adapter.GroupListAdapter;
import com.drarezo.im.api.exception.ImExceptionConsumer;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.session.fragment.GroupFragment;
import com.branoro.connect.R;

import app.im.manager.GroupManagerAccessor;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class GroupItemActionListener implements GroupListAdapter.GroupItemListener {
    private final GroupFragment fragment;

    public GroupItemActionListener(GroupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismissClick(TeamInfo teamInfo, int position) {
        fragment.dismissGroup(teamInfo);
    }

    @Override
    public void onLeaveClick(TeamInfo teamInfo, int position) {
        fragment.leaveGroup(teamInfo);
    }

    @Override
    public boolean interceptItemClick(TeamInfo teamInfo, int position) {
        if (fragment.isCoco(teamInfo)) {
            fragment.showCoCoDialog(teamInfo);
            // True reports the click as handled by the dialog; false leaves it unhandled.
            return true;
        }
        return false;
    }

    @Override
    public void onRemoveStarClick(TeamInfo teamInfo, int position) {
        // The request runs on the io scheduler and ends with the fragment's lifecycle. Results
        // arrive on the main thread, so showTips runs on the UI thread.
        GroupManagerAccessor.getGroupManager()
                .removeCategory(teamInfo)
                .subscribeOn(Schedulers.io())
                .compose(fragment.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new ImExceptionConsumer() {
                    // A coded error shows the server's message; any other throwable shows the
                    // generic star-failed string.
                    @Override
                    public void onError(String code, String msg) {
                        fragment.showTips(3,msg);
                    }
                    @Override
                    public void onOtherError(Throwable throwable) {
                        super.onOtherError(throwable);
                        fragment.showTips(3,fragment.getString(R.string.p_session_star_group_failed));
                    }
                })
               .subscribe(result -> { }, throwable -> { });
    }
}
