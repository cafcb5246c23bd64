package app.network.signal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Shows the app's toasts (ToastAspect sends every ToastUtils toast here): on the main thread, with
 * the application context, and a new toast replaces the one still on screen instead of queueing
 * behind it.
 */
public final class ToastHelper {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Toast current;

    private ToastHelper() {
    }

    public static void show(Context context, CharSequence text, Integer duration) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final int length = duration == null ? Toast.LENGTH_SHORT : duration;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            replace(app, text, length);
        } else {
            MAIN.post(() -> replace(app, text, length));
        }
    }

    private static void replace(Context app, CharSequence text, int duration) {
        if (current != null) {
            current.cancel();
        }
        current = Toast.makeText(app, text, duration);
        current.show();
    }
}
