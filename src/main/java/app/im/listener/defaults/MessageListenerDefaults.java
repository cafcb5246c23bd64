/*
 * Default bodies for MessageListener callbacks, written as static methods that receive the
 * listener as _this. Each method traces only when the listener also implements
 * LifecycleAwareListener. It then creates an AspectJ join point from a MessageListener ajc$tjp
 * static part, with the listener as this and target plus the callback's arguments, and passes it
 * to the EventTracer singleton. Every method uses a different static part, numbered 0 to 16, so
 * each callback is traced as a separate join point. No state is shared between calls.
 */
package app.im.listener.defaults;

import androidx.annotation.MainThread;
import androidx.annotation.WorkerThread;

import com.drarezo.im.api.listener.MessageListener;
import com.drarezo.im.api.model.IMMessage;

import app.trace.aspect.EventTracer;
import app.trace.aspect.LifecycleAwareListener;

import java.util.List;

import org.aspectj.runtime.reflect.Factory;

public final class MessageListenerDefaults {
    /**
     * The MainThread and WorkerThread annotations here are lint hints about the calling thread;
     * they do not move the call onto that thread.
     */
    @MainThread
    public static void $default$avNotice(MessageListener _this, IMMessage message) {
        if (_this instanceof LifecycleAwareListener) {
            EventTracer.getInstance().trace(Factory.makeJP(MessageListener.ajc$tjp_10, _this, _this, message));
        }
    }

    @MainThread
    public static void $default$beforeSend(MessageListener _this, IMMessage message, Throwable throwable) {
        if (_this instanceof LifecycleAwareListener) {
            // The message and throwable go to the two-argument makeJP overload, so they stay two
            // separate join-point arguments.
            EventTracer.getInstance().trace(Factory.makeJP(MessageListener.ajc$tjp_12, _this, _this, message, throwable));
        }
    }

    @MainThread
    public static void $default$clear(MessageListener _this, String sid) {
        if (_this instanceof LifecycleAwareListener) {
            EventTracer.getInstance().trace(Factory.makeJP(MessageListener.ajc$tjp_13, _this, _this, sid));
        }
    }

    @MainThread
    public static void $default$hasRead(MessageListener _this, String... values) {
        if (_this instanceof LifecycleAwareListener) {
            // Each operand is cast to Object so the single-argument makeJP overload is chosen.
            // Without the cast, the String[] values array would match the Object[] overload, and
            // its strings would be recorded as separate arguments instead of one array.
            EventTracer.getInstance().trace(Factory.makeJP(MessageListener.ajc$tjp_5, (Object) _this, (Object) _this, (Object) values));
        }
    }

    @MainThread
    public static void $default$mineRead(MessageListener _this, String[] first, String[] second) {
        if (_this instanceof LifecycleAwareListener) {
            // The two arrays use the two-argument overload, so each array is recorded as one
            // argument.
            EventTracer.getInstance().trace(Factory.makeJP(MessageListener.ajc$tjp_6, _this, _this, first, second));
        }
    }

    /**
     * notify carries no thread annotation; roamingSyncDone is the other method here without one.
     */
    public static void $default$notify(MessageListener _this, IMMessage message) {
        if (_this instanceof LifecycleAwareListener) {
            EventTracer.getInstance().trace(Factory.makeJP(MessageListener.ajc$tjp_14, _this, _this, message));
        }
    }

    @MainThread
    public static void $default$readStatusChange(MessageListener _this, IMMessage message) {
        if (_this instanceof LifecycleAwareListener) {
            EventTracer.getInstance().trace(Factory.makeJP(MessageListener.ajc$tjp_7, _this, _this, message));
        }
    }

    @MainThread
    public static void $default$readStatusChange4Session(MessageListener _this, List list) {
        if (_this instanceof LifecycleAwareListener) {
            // The raw List is passed whole as one argument, and its elements are not inspected
            // here.
            EventTracer.getInstance().trace(Factory.makeJP(MessageListener.ajc$tjp_8, _this, _this, list));
        }
    }

    @MainThread
    public static void $default$recall(MessageListener _this, List list) {
        if (_this instanceof LifecycleAwareListener) {
            EventTracer.getInstance().trace(Factory.makeJP(MessageListener.ajc$tjp_9, _this, _this, list));
        }
    }

    @WorkerThread
    public static void $default$received(MessageListener _this, List list) {
        if (_this instanceof LifecycleAwareListener) {
            EventTracer.getInstance().trace(Factory.makeJP(MessageListener.ajc$tjp_0, _this, _this, list));
        }
    }

    public static void $default$roamingSyncDone(MessageListener _this) {
        if (_this instanceof LifecycleAwareListener) {
            EventTracer.getInstance().trace(Factory.makeJP(MessageListener.ajc$tjp_15, _this, _this));
        }
    }

    @WorkerThread
    public static void $default$sendFailed(MessageListener _this, IMMessage message, String first, String second) {
        if (_this instanceof LifecycleAwareListener) {
            // makeJP has fixed overloads for at most two arguments, so the message and the two
            // strings are packed into an Object[] in call order.
            EventTracer.getInstance().trace(Factory.makeJP(MessageListener.ajc$tjp_2, _this, _this, new Object[]{message, first, second}));
        }
    }

    @MainThread
    public static void $default$sendSuccess(MessageListener _this, IMMessage message) {
        if (_this instanceof LifecycleAwareListener) {
            EventTracer.getInstance().trace(Factory.makeJP(MessageListener.ajc$tjp_3, _this, _this, message));
        }
    }

    @MainThread
    public static void $default$sending(MessageListener _this, IMMessage message) {
        if (_this instanceof LifecycleAwareListener) {
            EventTracer.getInstance().trace(Factory.makeJP(MessageListener.ajc$tjp_4, _this, _this, message));
        }
    }

    @WorkerThread
    public static void $default$serviceNo(MessageListener _this, List list) {
        if (_this instanceof LifecycleAwareListener) {
            EventTracer.getInstance().trace(Factory.makeJP(MessageListener.ajc$tjp_11, _this, _this, list));
        }
    }

    @WorkerThread
    public static void $default$syncOffMsgDone(MessageListener _this) {
        if (_this instanceof LifecycleAwareListener) {
            // Like roamingSyncDone, this callback has no arguments, so only the listener goes into
            // the join point.
            EventTracer.getInstance().trace(Factory.makeJP(MessageListener.ajc$tjp_16, _this, _this));
        }
    }

    @WorkerThread
    public static void $default$unhandled(MessageListener _this, List list) {
        if (_this instanceof LifecycleAwareListener) {
            EventTracer.getInstance().trace(Factory.makeJP(MessageListener.ajc$tjp_1, _this, _this, list));
        }
    }
}
