/*
 * Default bodies for UserListener callbacks. Each traces an AspectJ join point through the
 * EventTracer singleton only when the listener also implements LifecycleAwareListener; otherwise
 * the call does nothing.
 */
package app.im.listener.defaults;

import androidx.annotation.MainThread;

import com.google.gson.JsonElement;
import com.drarezo.im.api.listener.UserListener;
import com.drarezo.im.api.model.UserCfgNetwork;

import app.trace.aspect.EventTracer;
import app.trace.aspect.LifecycleAwareListener;

import org.aspectj.runtime.reflect.Factory;

public final class UserListenerDefaults {
    @MainThread
    public static void $default$checkCfgNetwork(UserListener _this, UserCfgNetwork userCfgNetwork) {
        if (_this instanceof LifecycleAwareListener) {
            EventTracer.getInstance().trace(Factory.makeJP(UserListener.ajc$tjp_1, _this, _this, userCfgNetwork));
        }
    }

    @MainThread
    public static void $default$refreshAccess(UserListener _this, JsonElement jsonElement) {
        if (_this instanceof LifecycleAwareListener) {
            // The Gson JsonElement is passed unchanged as the one join-point argument, using
            // static part ajc$tjp_0.
            EventTracer.getInstance().trace(Factory.makeJP(UserListener.ajc$tjp_0, _this, _this, jsonElement));
        }
    }
}
