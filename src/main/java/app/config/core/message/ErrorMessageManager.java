package app.config.core.message;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/** The texts shown for server error codes; a code without one shows the server's own message. */
public class ErrorMessageManager {
    private final Map<String, String> messages = new HashMap<>();

    public synchronized void putMessage(String code, String message) {
        messages.put(code, message);
    }

    public synchronized String getMessage(String code, String defaultMessage) {
        String message = code == null ? null : messages.get(code);
        return TextUtils.isEmpty(message) ? defaultMessage : message;
    }
}
