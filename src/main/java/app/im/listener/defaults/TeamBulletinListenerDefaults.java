/*
 * Default bodies for TeamBulletinListener's success callbacks. Each takes the listener as _this
 * and traces through the EventTracer singleton only for LifecycleAwareListener instances.
 */
package app.im.listener.defaults;

import androidx.annotation.UiThread;

import com.drarezo.im.api.listener.TeamBulletinListener;
import com.drarezo.im.api.model.BulletinInfo;

import app.trace.aspect.EventTracer;
import app.trace.aspect.LifecycleAwareListener;

import org.aspectj.runtime.reflect.Factory;

public final class TeamBulletinListenerDefaults {
    /**
     * UiThread marks the expected caller for lint; the method itself does not switch threads.
     */
    @UiThread
    public static void $default$getSuccess(TeamBulletinListener _this, String teamId, BulletinInfo bulletinInfo) {
        if (_this instanceof LifecycleAwareListener) {
            // teamId and bulletinInfo go through the two-argument makeJP overload as separate
            // join-point arguments.
            EventTracer.getInstance().trace(Factory.makeJP(TeamBulletinListener.ajc$tjp_0, _this, _this, teamId, bulletinInfo));
        }
    }

    @UiThread
    public static void $default$publishSuccess(TeamBulletinListener _this, String teamId, BulletinInfo bulletinInfo) {
        if (_this instanceof LifecycleAwareListener) {
            EventTracer.getInstance().trace(Factory.makeJP(TeamBulletinListener.ajc$tjp_1, _this, _this, teamId, bulletinInfo));
        }
    }
}
