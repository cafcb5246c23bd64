package app.config.tracking;

/**
 * Whether a user is logged in, as continuous tracking sees it: MainAspect marks the logout, and
 * the tracking alarm does nothing while nobody is logged in.
 */
public final class TrackingConfig {

    private static volatile boolean loggedIn;
    private static volatile boolean loggedOut;

    private TrackingConfig() {
    }

    public static void setLoggedIn(boolean value) {
        loggedIn = value;
    }

    public static void setLoggedOut(boolean value) {
        loggedOut = value;
    }

    public static boolean isLoggedIn() {
        return loggedIn && !loggedOut;
    }
}
