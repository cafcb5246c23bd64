package app.legacy;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Entry points of SDKs the app no longer ships (the face liveness kit among them), registered by
 * name. ConnectAspect looks the liveness entry up where the old build set the kit up; with nothing
 * registered under a name the lookup answers null and nothing is started.
 */
public final class LegacyStubs {

    private static final Map<String, Runnable> ENTRIES = new ConcurrentHashMap<>();

    private LegacyStubs() {
    }

    public static void register(String name, Runnable entry) {
        ENTRIES.put(name, entry);
    }

    /** Runs and returns the entry registered under name, or null when there is none. */
    public static Runnable lookup(String name) {
        Runnable entry = name == null ? null : ENTRIES.get(name);
        if (entry != null) {
            entry.run();
        }
        return entry;
    }
}
