/*
 * Base for Runnable tasks that also need delayed work on the main thread. Each instance owns a
 * Handler on the main looper, and its callback routes messages back to handleMessage. Subclasses
 * override handleMessage and cancel.
 */
package com.branoro.iot.msmart.config.discovery;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;

@NBSInstrumented
public abstract class HandlerTask
        implements Runnable {
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect() ;
    public static int initialCount = 1;
    public final Handler handler = new Handler(Looper.getMainLooper(), new HandlerCallback(this));

    public boolean handleMessage(Message message) {
        // By default every message is reported as handled.
        return true;
    }

    public boolean cancel() {
        // Returning false signals that nothing was cancelled.
        return false;
    }

    public static boolean isMainThread()
    {
        return (Looper.getMainLooper().getThread() == Thread.currentThread());
    }

}
