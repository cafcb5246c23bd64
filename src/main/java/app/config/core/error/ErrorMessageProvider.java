package app.config.core.error;

import android.content.Context;

import app.config.core.message.ErrorMessageManager;

/** Holds the app's one table of error texts. */
public final class ErrorMessageProvider {
    private static volatile ErrorMessageProvider instance;

    private final ErrorMessageManager manager = new ErrorMessageManager();

    private ErrorMessageProvider() {
    }

    public static ErrorMessageProvider get(Context context) {
        if (instance == null) {
            synchronized (ErrorMessageProvider.class) {
                if (instance == null) {
                    instance = new ErrorMessageProvider();
                }
            }
        }
        return instance;
    }

    public ErrorMessageManager getManager() {
        return manager;
    }
}
