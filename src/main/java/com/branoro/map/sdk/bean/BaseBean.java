/*
 * Gives beans a shared Android context and a main-looper Handler for running work on the UI
 * thread. toast(int) always posts to that Handler, while toast(String) ignores empty text and
 * shows it at once when already on the main thread.
 */
package com.branoro.map.sdk.bean;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

public class BaseBean {
    /**
     * 运行时环境
     */
    public Context context;
    /**
     * ui线程处理
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    public void afterInject() {
    }

    public void toast(final int id) {
        uiThread(new Runnable() {
            @Override
            public void run() {
                // context is read only when the runnable runs, so it must be set before then; a
                // null context throws there, on the main thread.
                Toast.makeText(context.getApplicationContext(), id,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void uiThread(Runnable runnable, boolean runOnMainThreadDirectly) {
        // Runs inline only when the caller allows it and is already on the main looper's thread;
        // otherwise it posts, so even main-thread callers get deferred execution.
        if (runOnMainThreadDirectly && Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    public void toast(final String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        uiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), msg,
                        Toast.LENGTH_SHORT).show();
            }
        }, true);
    }

    public void uiThread(Runnable runnable) {
        uiThread(runnable, false);
    }

}
