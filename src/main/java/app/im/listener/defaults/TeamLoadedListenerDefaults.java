/*
 * Default bodies for TeamLoadedListener's failed and success callbacks. Each traces an AspectJ
 * join point through the EventTracer singleton only when the listener also implements
 * LifecycleAwareListener.
 */
package app.im.listener.defaults;

import androidx.annotation.MainThread;

import com.drarezo.im.api.listener.TeamLoadedListener;

import app.trace.aspect.EventTracer;
import app.trace.aspect.LifecycleAwareListener;

import java.util.List;

import org.aspectj.runtime.reflect.Factory;

public final class TeamLoadedListenerDefaults {
    @MainThread
    public static void $default$failed(TeamLoadedListener _this) {
        if (_this instanceof LifecycleAwareListener) {
            EventTracer.getInstance().trace(Factory.makeJP(TeamLoadedListener.ajc$tjp_1, _this, _this));
        }
    }

    @MainThread
    public static void $default$success(TeamLoadedListener _this, List list) {
        if (_this instanceof LifecycleAwareListener) {
            // The loaded list is passed whole as the single join-point argument, while failed
            // passes none.
            EventTracer.getInstance().trace(Factory.makeJP(TeamLoadedListener.ajc$tjp_0, _this, _this, list));
        }
    }
}
