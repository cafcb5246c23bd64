/*
 * Owns one HandlerThread and its Handler; start() creates both and stop() ends the thread and
 * clears both, so handler is null between a stop() and the next start().
 */
package app.face.detect;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * 后台处理
 */
abstract public class HandlerWorker {
    public HandlerThread thread;
    public Handler handler;

    /**
     * Each call builds a new thread and overwrites the fields without stopping any thread that is
     * already running.
     */
    public void start() {
        thread = new HandlerThread(getThreadName());
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * Needs an earlier start(), because thread is used without a null check. quitSafely lets
     * messages that are already due run before the loop ends, and join waits for the thread to
     * finish.
     */
    public void stop() {
        thread.quitSafely();
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            // The fields are cleared even if the join is interrupted.
            thread = null;
            handler = null;
        }
    }

    abstract public String getThreadName();
}
