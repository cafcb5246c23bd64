package com.drarezo.im.api.listener;

import app.im.listener.defaults.TeamLoadedListenerDefaults;
import app.trace.aspect.EventTracer;
import com.drarezo.im.api.model.TeamInfo;
import java.util.List;
import org.aspectj.lang.JoinPoint;
import androidx.annotation.MainThread;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

/**
 * IM callbacks; every method has a default body (TeamLoadedListenerDefaults), so listeners override only what they need.
 */
public interface TeamLoadedListener extends ImListener {
    JoinPoint.StaticPart ajc$tjp_0 = EventTracer.staticPart(TeamLoadedListener.class, "success");
    JoinPoint.StaticPart ajc$tjp_1 = EventTracer.staticPart(TeamLoadedListener.class, "failed");

    @MainThread
    default void success(List<TeamInfo> list) {
        TeamLoadedListenerDefaults.$default$success(this, list);
    }

    @MainThread
    default void failed() {
        TeamLoadedListenerDefaults.$default$failed(this);
    }

}
