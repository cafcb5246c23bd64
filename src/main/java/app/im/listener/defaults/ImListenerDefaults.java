/*
 * Default remove body for ImListener, meant to run on a lifecycle ON_DESTROY event: it traces the
 * call for LifecycleAwareListener instances and then unregisters the listener.
 */
package app.im.listener.defaults;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import com.drarezo.im.api.listener.ImListener;
import com.drarezo.im.core.ImListeners;

import app.trace.aspect.EventTracer;
import app.trace.aspect.LifecycleAwareListener;

import org.aspectj.runtime.reflect.Factory;

public final class ImListenerDefaults {
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public static void $default$remove(ImListener _this) {
        if (_this instanceof LifecycleAwareListener) {
            EventTracer.getInstance().trace(Factory.makeJP(ImListener.ajc$tjp_0, _this, _this));
        }
        // This sits outside the instanceof check, so every listener is unregistered whether or not
        // it was traced.
        ImListeners.getInstance().unregister(_this);
    }
}
