package com.drarezo.im.api.listener;

import app.im.listener.defaults.TeamBulletinListenerDefaults;
import app.trace.aspect.EventTracer;
import com.drarezo.im.api.model.BulletinInfo;
import org.aspectj.lang.JoinPoint;
import androidx.annotation.MainThread;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

/**
 * IM callbacks; every method has a default body (TeamBulletinListenerDefaults), so listeners override only what they need.
 */
public interface TeamBulletinListener extends ImListener {
    JoinPoint.StaticPart ajc$tjp_0 = EventTracer.staticPart(TeamBulletinListener.class, "getSuccess");
    JoinPoint.StaticPart ajc$tjp_1 = EventTracer.staticPart(TeamBulletinListener.class, "publishSuccess");

    @UiThread
    default void getSuccess(String teamId, BulletinInfo bulletinInfo) {
        TeamBulletinListenerDefaults.$default$getSuccess(this, teamId, bulletinInfo);
    }

    @UiThread
    default void publishSuccess(String teamId, BulletinInfo bulletinInfo) {
        TeamBulletinListenerDefaults.$default$publishSuccess(this, teamId, bulletinInfo);
    }

}
