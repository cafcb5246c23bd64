package com.drarezo.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/** Toasts from any thread: each call is shown on the main thread. */
public final class ToastUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    public static void showShort(Context context, CharSequence text) {
        showByMainThread(context, text, Toast.LENGTH_SHORT);
    }

    public static void showShort(Context context, int resId) {
        showByMainThread(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, CharSequence text) {
        showByMainThread(context, text, Toast.LENGTH_LONG);
    }

    public static void showLong(Context context, int resId) {
        showByMainThread(context, resId, Toast.LENGTH_LONG);
    }

    public static void showByMainThread(final Context context, final int resId, final int duration) {
        if (context == null) {
            return;
        }
        showByMainThread(context, context.getString(resId), duration);
    }

    public static void showByMainThread(final Context context, final CharSequence text, final int duration) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(app, text, duration).show();
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(app, text, duration).show();
                }
            });
        }
    }
}
