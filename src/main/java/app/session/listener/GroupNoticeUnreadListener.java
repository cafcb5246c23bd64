/*
 * Bridges unread-count changes from the IM layer to a GroupNoticeActivity that is held for the
 * listener's lifetime.
 */
package app.session.listener;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import com.drarezo.im.api.listener.UnreadListener;
import com.drarezo.session.activity.GroupNoticeActivity;

import app.im.listener.defaults.ImListenerDefaults;

public final class GroupNoticeUnreadListener implements UnreadListener {
    public final GroupNoticeActivity activity;

    public GroupNoticeUnreadListener(GroupNoticeActivity groupnoticeactivity) {
        activity = groupnoticeactivity;
    }

    /**
     * Passes the new count straight to the activity's static updateLeftUnread, together with the
     * stored activity.
     */
    @Override
    public final void change(int i) {
        GroupNoticeActivity.updateLeftUnread(activity, i);
    }

    /**
     * Runs when the observed lifecycle reaches ON_DESTROY and delegates the removal to
     * ImListenerDefaults.
     */
    @Override
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void remove() {
        ImListenerDefaults.$default$remove(this);
    }
}
