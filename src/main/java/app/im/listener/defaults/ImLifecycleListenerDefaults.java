/*
 * Supplies default bodies for ImLifecycleListener callbacks as static methods that take the
 * listener as an explicit _this argument. Each one does nothing unless the listener also
 * implements LifecycleAwareListener. In that case it builds an AspectJ join point from one of the
 * interface's ajc$tjp static parts, with the listener as both this and target, and hands it to the
 * EventTracer singleton. Nothing is stored here, so the methods may be called in any order.
 */
package app.im.listener.defaults;

import androidx.annotation.WorkerThread;

import com.drarezo.im.api.MIMSdkOption;
import com.drarezo.im.api.listener.ImLifecycleListener;

import app.trace.aspect.EventTracer;
import app.trace.aspect.LifecycleAwareListener;

import org.aspectj.runtime.reflect.Factory;

public final class ImLifecycleListenerDefaults {
    @WorkerThread
    public static void $default$disconnect(ImLifecycleListener _this) {
        if (_this instanceof LifecycleAwareListener) {
            EventTracer.getInstance().trace(Factory.makeJP(ImLifecycleListener.ajc$tjp_5, _this, _this));
        }
    }

    @WorkerThread
    public static void $default$onCloseConnect(ImLifecycleListener _this) {
        if (_this instanceof LifecycleAwareListener) {
            EventTracer.getInstance().trace(Factory.makeJP(ImLifecycleListener.ajc$tjp_3, _this, _this));
        }
    }

    @WorkerThread
    public static void $default$onConnect(ImLifecycleListener _this, MIMSdkOption mimSdkOption) {
        if (_this instanceof LifecycleAwareListener) {
            // The SDK option is the only callback argument in this class, so it becomes the single
            // argument of the traced join point.
            EventTracer.getInstance().trace(Factory.makeJP(ImLifecycleListener.ajc$tjp_1, _this, _this, mimSdkOption));
        }
    }

    @WorkerThread
    public static void $default$onConnectSuccess(ImLifecycleListener _this) {
        if (_this instanceof LifecycleAwareListener) {
            EventTracer.getInstance().trace(Factory.makeJP(ImLifecycleListener.ajc$tjp_2, _this, _this));
        }
    }

    @WorkerThread
    public static void $default$onInit(ImLifecycleListener _this) {
        if (_this instanceof LifecycleAwareListener) {
            EventTracer.getInstance().trace(Factory.makeJP(ImLifecycleListener.ajc$tjp_0, _this, _this));
        }
    }

    @WorkerThread
    public static void $default$onLoginSuccess(ImLifecycleListener _this) {
        if (_this instanceof LifecycleAwareListener) {
            EventTracer.getInstance().trace(Factory.makeJP(ImLifecycleListener.ajc$tjp_4, _this, _this));
        }
    }
}
