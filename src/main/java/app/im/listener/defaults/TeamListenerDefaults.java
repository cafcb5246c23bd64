/*
 * Default bodies for TeamListener callbacks, written as static methods that take the listener as
 * _this. Each builds an AspectJ join point from its own TeamListener ajc$tjp static part, numbered
 * 0 to 9, but only when the listener also implements LifecycleAwareListener, and hands it to the
 * EventTracer singleton; otherwise it does nothing. Callbacks with one or two arguments use
 * makeJP's fixed-arity overloads, while those with three or more pack their arguments into an
 * Object[].
 */
package app.im.listener.defaults;

import androidx.annotation.MainThread;

import com.drarezo.im.api.listener.TeamListener;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.TeamInfo;

import app.trace.aspect.EventTracer;
import app.trace.aspect.LifecycleAwareListener;

import java.util.List;

import org.aspectj.runtime.reflect.Factory;

public final class TeamListenerDefaults {
    @MainThread
    public static void $default$addStarGroup(TeamListener _this, TeamInfo teamInfo) {
        if (_this instanceof LifecycleAwareListener) {
            EventTracer.getInstance().trace(Factory.makeJP(TeamListener.ajc$tjp_8, _this, _this, teamInfo));
        }
    }

    @MainThread
    public static void $default$created(TeamListener _this, TeamInfo teamInfo) {
        if (_this instanceof LifecycleAwareListener) {
            EventTracer.getInstance().trace(Factory.makeJP(TeamListener.ajc$tjp_2, _this, _this, teamInfo));
        }
    }

    @MainThread
    public static void $default$creatorChange(TeamListener _this, String first, String second, String third) {
        if (_this instanceof LifecycleAwareListener) {
            // Three strings exceed makeJP's two-argument overloads, so they are packed into an
            // array in parameter order; dismissed does the same.
            EventTracer.getInstance().trace(Factory.makeJP(TeamListener.ajc$tjp_0, _this, _this, new Object[]{first, second, third}));
        }
    }

    @MainThread
    public static void $default$dismissed(TeamListener _this, String first, String second, String third) {
        if (_this instanceof LifecycleAwareListener) {
            EventTracer.getInstance().trace(Factory.makeJP(TeamListener.ajc$tjp_1, _this, _this, new Object[]{first, second, third}));
        }
    }

    @MainThread
    public static void $default$infoChange(TeamListener _this, TeamInfo teamInfo) {
        if (_this instanceof LifecycleAwareListener) {
            EventTracer.getInstance().trace(Factory.makeJP(TeamListener.ajc$tjp_3, _this, _this, teamInfo));
        }
    }

    @MainThread
    public static void $default$memberLeaved(TeamListener _this, String first, String second, String third, String fourth, String fifth) {
        if (_this instanceof LifecycleAwareListener) {
            // All five strings are kept in parameter order, so the tracer sees them by position.
            EventTracer.getInstance().trace(Factory.makeJP(TeamListener.ajc$tjp_6, _this, _this, new Object[]{first, second, third, fourth, fifth}));
        }
    }

    @MainThread
    public static void $default$membersAdded(TeamListener _this, List firstList, String first, String second, List secondList, List thirdList) {
        if (_this instanceof LifecycleAwareListener) {
            // Lists and strings are mixed in the array exactly as declared, so a consumer reading
            // by index must follow the parameter order.
            EventTracer.getInstance().trace(Factory.makeJP(TeamListener.ajc$tjp_5, _this, _this, new Object[]{firstList, first, second, secondList, thirdList}));
        }
    }

    @MainThread
    public static void $default$p2pJoined(TeamListener _this, TeamInfo teamInfo, IMMessage message) {
        if (_this instanceof LifecycleAwareListener) {
            // The team and the message fit the two-argument overload and need no array.
            EventTracer.getInstance().trace(Factory.makeJP(TeamListener.ajc$tjp_4, _this, _this, teamInfo, message));
        }
    }

    @MainThread
    public static void $default$quit(TeamListener _this, String first, String second, String third, String fourth) {
        if (_this instanceof LifecycleAwareListener) {
            // The four strings are packed in order, like the other multi-argument callbacks.
            EventTracer.getInstance().trace(Factory.makeJP(TeamListener.ajc$tjp_7, _this, _this, new Object[]{first, second, third, fourth}));
        }
    }

    @MainThread
    public static void $default$removeStarGroup(TeamListener _this, TeamInfo teamInfo) {
        if (_this instanceof LifecycleAwareListener) {
            EventTracer.getInstance().trace(Factory.makeJP(TeamListener.ajc$tjp_9, _this, _this, teamInfo));
        }
    }
}
