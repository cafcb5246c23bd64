/*
 * Relays team-private results from the IM layer to a PrivateGroupActivity that is held for the
 * listener's lifetime.
 */
package app.session.listener;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import com.drarezo.im.api.listener.TeamPrivateListener;
import com.drarezo.session.activity.PrivateGroupActivity;

import app.im.listener.defaults.ImListenerDefaults;

public final class PrivateGroupListener implements TeamPrivateListener {

    public final  PrivateGroupActivity activity;

    public PrivateGroupListener(PrivateGroupActivity activity) {
        this.activity = activity;
    }

    /**
     * Forwards the team sid, operator uid and forbidden uids unchanged, and in the same order, to
     * onMemberAdded.
     */
    @Override
    public final void onResult(String teamSid, String operUid, String forbiddenUids) {
        activity.onMemberAdded(teamSid, operUid, forbiddenUids);
    }

    /**
     * Also invoked on the lifecycle's ON_DESTROY event, with the removal itself delegated to
     * ImListenerDefaults.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    @Override
    public void remove() {
        ImListenerDefaults.$default$remove(this);
    }
}
