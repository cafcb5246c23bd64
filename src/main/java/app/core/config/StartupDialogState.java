package app.core.config;

/**
 * Whether the dialogs of a start (notices, agreements) are still to be shown: pending from the
 * start of the process until the first main screen takes them on.
 */
public final class StartupDialogState {
    private static volatile boolean pending = true;

    private StartupDialogState() {
    }

    public static boolean isPending() {
        return pending;
    }

    public static void setPending(boolean value) {
        pending = value;
    }
}
