package com.drarezo.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

import app.aspect.ToastAspect;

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

    public static JoinPoint.StaticPart ajc$tjp_0;

    static {
        ajc$preClinit();
    }

    public static void ajc$preClinit() {
        Factory factory = new Factory("ToastUtils.java", ToastUtils.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("9", "showByMainThread", "com.drarezo.util.ToastUtils", "android.content.Context:java.lang.CharSequence:int", "context:text:duration", "", "void"), 39);
    }

    /**
     * Advised by ToastAspect (around execution): the call goes to the aspect, which shows the toast
     * through ToastHelper; the body below runs only when the advice proceeds.
     */
    public static void showByMainThread(final Context context, final CharSequence text, final int duration) {
        Object[] args = new Object[]{context, text, Conversions.intObject(duration)};
        JoinPoint point = Factory.makeJP(ajc$tjp_0, null, null, args);
        Object[] state = new Object[]{context, text, Conversions.intObject(duration), point};
        ToastAspect.getInstance().showToast(new ToastUtils$AjcClosure1(state).linkClosureAndJoinPoint(65536));
    }

    public static final void showByMainThread_aroundBody0(final Context context, final CharSequence text, final int duration, JoinPoint point) {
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
