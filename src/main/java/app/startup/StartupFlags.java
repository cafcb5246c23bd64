package app.startup;

/**
 * Whether the start dialogs are still to be shown once the first web page has loaded.
 */
public final class StartupFlags {

    private static volatile boolean pending;

    private StartupFlags() {
    }

    public static boolean isPending() {
        return pending;
    }

    public static void setPending(boolean value) {
        pending = value;
    }
}
