package app.config.core.error;

import java.util.HashMap;
import java.util.Map;

/** Texts of the file server's error codes; unknown codes have none. */
public final class RemoteErrors {
    private static final Map<Integer, String> MESSAGES = new HashMap<>();

    static {
        MESSAGES.put(404, "File not found");
        MESSAGES.put(403, "No access to this file");
        MESSAGES.put(410, "File expired");
    }

    private RemoteErrors() {
    }

    public static String messageOf(int code) {
        return MESSAGES.get(code);
    }
}
