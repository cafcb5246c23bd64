/*
 * Adapts status callbacks from the IM API to a LoginSelectActivity: each StatusCode change goes
 * straight to the activity's handleLoginStatus, with no filtering or state kept here.
 */
package h.f0.push.aspect;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import com.drarezo.im.api.listener.StatusListener;
import com.drarezo.im.api.type.StatusCode;
import com.drarezo.start.activity.LoginSelectActivity;

import app.im.listener.defaults.ImListenerDefaults;

public final class LoginSelectStatusListener implements StatusListener {
    public final LoginSelectActivity activity;

    public LoginSelectStatusListener(LoginSelectActivity activity) {
        this.activity = activity;
    }

    @Override // com.drarezo.im.api.listener.StatusListener
    public final void change(StatusCode statusCode) {
        this.activity.handleLoginStatus(statusCode);
    }

    /**
     * Serves both as the listener interface's remove and as an ON_DESTROY lifecycle handler, and
     * in both cases delegates to the shared default implementation in ImListenerDefaults.
     */
    @Override // com.drarezo.im.api.listener.StatusListener
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void remove() {
        ImListenerDefaults.$default$remove(this);
    }
}
