package com.drarezo.im.api.listener;

import app.im.listener.defaults.TeamListenerDefaults;
import app.trace.aspect.EventTracer;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.TeamInfo;
import java.util.List;
import org.aspectj.lang.JoinPoint;
import androidx.annotation.MainThread;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

/**
 * IM callbacks; every method has a default body (TeamListenerDefaults), so listeners override only what they need.
 */
public interface TeamListener extends ImListener {
    JoinPoint.StaticPart ajc$tjp_0 = EventTracer.staticPart(TeamListener.class, "creatorChange");
    JoinPoint.StaticPart ajc$tjp_1 = EventTracer.staticPart(TeamListener.class, "dismissed");
    JoinPoint.StaticPart ajc$tjp_2 = EventTracer.staticPart(TeamListener.class, "created");
    JoinPoint.StaticPart ajc$tjp_3 = EventTracer.staticPart(TeamListener.class, "infoChange");
    JoinPoint.StaticPart ajc$tjp_4 = EventTracer.staticPart(TeamListener.class, "p2pJoined");
    JoinPoint.StaticPart ajc$tjp_5 = EventTracer.staticPart(TeamListener.class, "membersAdded");
    JoinPoint.StaticPart ajc$tjp_6 = EventTracer.staticPart(TeamListener.class, "memberLeaved");
    JoinPoint.StaticPart ajc$tjp_7 = EventTracer.staticPart(TeamListener.class, "quit");
    JoinPoint.StaticPart ajc$tjp_8 = EventTracer.staticPart(TeamListener.class, "addStarGroup");
    JoinPoint.StaticPart ajc$tjp_9 = EventTracer.staticPart(TeamListener.class, "removeStarGroup");

    @MainThread
    default void creatorChange(String first, String second, String third) {
        TeamListenerDefaults.$default$creatorChange(this, first, second, third);
    }

    @MainThread
    default void dismissed(String first, String second, String third) {
        TeamListenerDefaults.$default$dismissed(this, first, second, third);
    }

    @MainThread
    default void created(TeamInfo teamInfo) {
        TeamListenerDefaults.$default$created(this, teamInfo);
    }

    @MainThread
    default void infoChange(TeamInfo teamInfo) {
        TeamListenerDefaults.$default$infoChange(this, teamInfo);
    }

    @MainThread
    default void p2pJoined(TeamInfo teamInfo, IMMessage message) {
        TeamListenerDefaults.$default$p2pJoined(this, teamInfo, message);
    }

    @MainThread
    default void membersAdded(List<String> firstList, String first, String second, List<String> secondList, List<String> thirdList) {
        TeamListenerDefaults.$default$membersAdded(this, firstList, first, second, secondList, thirdList);
    }

    @MainThread
    default void memberLeaved(String first, String second, String third, String fourth, String fifth) {
        TeamListenerDefaults.$default$memberLeaved(this, first, second, third, fourth, fifth);
    }

    @MainThread
    default void quit(String first, String second, String third, String fourth) {
        TeamListenerDefaults.$default$quit(this, first, second, third, fourth);
    }

    @MainThread
    default void addStarGroup(TeamInfo teamInfo) {
        TeamListenerDefaults.$default$addStarGroup(this, teamInfo);
    }

    @MainThread
    default void removeStarGroup(TeamInfo teamInfo) {
        TeamListenerDefaults.$default$removeStarGroup(this, teamInfo);
    }

}
