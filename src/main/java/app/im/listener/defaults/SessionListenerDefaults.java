/*
 * Default bodies for SessionListener callbacks as static methods taking the listener as _this.
 * Each traces an AspectJ join point through the EventTracer singleton only when the listener also
 * implements LifecycleAwareListener, and otherwise does nothing.
 */
package app.im.listener.defaults;

import com.drarezo.im.api.listener.SessionListener;
import com.drarezo.im.api.model.IMSession;

import app.trace.aspect.EventTracer;
import app.trace.aspect.LifecycleAwareListener;

import org.aspectj.runtime.reflect.Factory;

public final class SessionListenerDefaults {
    /**
     * None of the three methods carries a thread annotation, so no calling thread is declared for
     * them.
     */
    public static void $default$change(SessionListener _this, IMSession session) {
        if (_this instanceof LifecycleAwareListener) {
            EventTracer.getInstance().trace(Factory.makeJP(SessionListener.ajc$tjp_0, _this, _this, session));
        }
    }

    public static void $default$clear(SessionListener _this, String sid) {
        if (_this instanceof LifecycleAwareListener) {
            EventTracer.getInstance().trace(Factory.makeJP(SessionListener.ajc$tjp_1, _this, _this, sid));
        }
    }

    public static void $default$clearAll(SessionListener _this) {
        if (_this instanceof LifecycleAwareListener) {
            EventTracer.getInstance().trace(Factory.makeJP(SessionListener.ajc$tjp_2, _this, _this));
        }
    }
}
