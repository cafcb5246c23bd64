package com.drarezo.aop;

import android.app.Activity;

import app.aspect.MainAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Join points of the main-screen and account events: the aspects (MainAspect) attach their work
 * to these calls, so the bodies stay empty.
 */
public final class AOPPoint {
    private static final JoinPoint.StaticPart ajc$tjp_0;

    static {
        Factory factory = new Factory("AOPPoint.java", AOPPoint.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("9", "loginOut", "com.drarezo.aop.AOPPoint", "", "", "", "void"), 25);
    }

    private AOPPoint() {
    }

    /** The main screen has been created. */
    public static void showInMain(Activity activity) {
    }

    /** A login has succeeded. */
    public static void loginSuccess() {
    }

    /** The account has logged out. */
    public static void loginOut() {
        // woven: MainAspect.onLogoutStopTracking runs after the (empty) body
        MainAspect.getInstance().onLogoutStopTracking(Factory.makeJP(ajc$tjp_0, null, null));
    }
}
