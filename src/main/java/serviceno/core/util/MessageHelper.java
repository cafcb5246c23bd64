package serviceno.core.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/** Short messages to the user (toasts), shown on the main thread from any thread. */
public final class MessageHelper {

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    private MessageHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static MessageHelper getInstance(Context context) {
        return new MessageHelper(context);
    }

    public static MessageHelper from(Context context) {
        return getInstance(context);
    }

    public void showError(String message) {
        showMessage(message);
    }

    public void showMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        main.post(() -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show());
    }

    public void showMessageRes(int resId) {
        showMessage(context.getString(resId));
    }
}
