package com.branoro.iot.msmart.common.task;

/**
 * Work that runs on a thread of its own: execute starts doInBackground and hands its result to the
 * callback; cancel stops it through onCancel and interrupts the thread.
 */
public abstract class BackgroundTask {

    public volatile Thread thread;
    public volatile boolean cancelled;

    public abstract Object doInBackground();

    public void onCancel() {
    }

    public final void execute(final TaskCallback callback) {
        cancelled = false;
        thread = new Thread(() -> {
            Object result = doInBackground();
            if (callback != null && !cancelled) {
                callback.onComplete(result);
            }
        }, getClass().getSimpleName());
        thread.start();
    }

    public final void cancel() {
        cancelled = true;
        onCancel();
        Thread running = thread;
        if (running != null) {
            running.interrupt();
        }
    }
}
