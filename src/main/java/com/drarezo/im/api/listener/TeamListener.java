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
    default void creatorChange(String oldCreator, String newCreator, String teamId) {
        TeamListenerDefaults.$default$creatorChange(this, oldCreator, newCreator, teamId);
    }

    @MainThread
    default void dismissed(String operator, String teamId, String teamName) {
        TeamListenerDefaults.$default$dismissed(this, operator, teamId, teamName);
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
    default void membersAdded(List<String> accounts, String teamId, String teamName, List<String> appKeys, List<String> nicknames) {
        TeamListenerDefaults.$default$membersAdded(this, accounts, teamId, teamName, appKeys, nicknames);
    }

    @MainThread
    default void memberLeaved(String account, String teamId, String teamName, String appKey, String nickname) {
        TeamListenerDefaults.$default$memberLeaved(this, account, teamId, teamName, appKey, nickname);
    }

    @MainThread
    default void quit(String teamId, String account, String teamName, String nickname) {
        TeamListenerDefaults.$default$quit(this, teamId, account, teamName, nickname);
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
