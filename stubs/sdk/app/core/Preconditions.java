// Stand-in for the Rangers data finder SDK (not served): its argument checks.
package app.core;

import android.util.Log;

public final class Preconditions {
    private Preconditions() {
    }

    /** True (and the message logged) when the flag is already set. */
    public static boolean warnIfSet(boolean set, String message) {
        if (set) {
            Log.w("AppLog", message);
        }
        return set;
    }
}
