package com.drarezo.im.api.listener;

import app.im.listener.defaults.SessionListenerDefaults;
import app.trace.aspect.EventTracer;
import com.drarezo.im.api.model.IMSession;
import org.aspectj.lang.JoinPoint;
import androidx.annotation.MainThread;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

/**
 * IM callbacks; every method has a default body (SessionListenerDefaults), so listeners override only what they need.
 */
public interface SessionListener extends ImListener {
    JoinPoint.StaticPart ajc$tjp_0 = EventTracer.staticPart(SessionListener.class, "change");
    JoinPoint.StaticPart ajc$tjp_1 = EventTracer.staticPart(SessionListener.class, "clear");
    JoinPoint.StaticPart ajc$tjp_2 = EventTracer.staticPart(SessionListener.class, "clearAll");

    default void change(IMSession session) {
        SessionListenerDefaults.$default$change(this, session);
    }

    default void clear(String sid) {
        SessionListenerDefaults.$default$clear(this, sid);
    }

    default void clearAll() {
        SessionListenerDefaults.$default$clearAll(this);
    }

}
