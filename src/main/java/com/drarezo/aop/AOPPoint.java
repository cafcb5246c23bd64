package com.drarezo.aop;

import android.app.Activity;

/**
 * Join points of the main-screen and account events: the aspects (MainAspect) attach their work
 * to these calls, so the bodies stay empty.
 */
public final class AOPPoint {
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
    }
}
