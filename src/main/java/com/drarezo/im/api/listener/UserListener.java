package com.drarezo.im.api.listener;

import app.im.listener.defaults.UserListenerDefaults;
import app.trace.aspect.EventTracer;
import com.drarezo.im.api.model.UserCfgNetwork;
import com.google.gson.JsonElement;
import org.aspectj.lang.JoinPoint;
import androidx.annotation.MainThread;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

/**
 * IM callbacks; every method has a default body (UserListenerDefaults), so listeners override only what they need.
 */
public interface UserListener extends ImListener {
    JoinPoint.StaticPart ajc$tjp_0 = EventTracer.staticPart(UserListener.class, "refreshAccess");
    JoinPoint.StaticPart ajc$tjp_1 = EventTracer.staticPart(UserListener.class, "checkCfgNetwork");

    @MainThread
    default void refreshAccess(JsonElement jsonElement) {
        UserListenerDefaults.$default$refreshAccess(this, jsonElement);
    }

    @MainThread
    default void checkCfgNetwork(UserCfgNetwork userCfgNetwork) {
        UserListenerDefaults.$default$checkCfgNetwork(this, userCfgNetwork);
    }

}
