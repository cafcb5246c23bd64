/*
 * Shares a thread pool and a main-thread Handler, both built once in the static initializer.
 * runOnUiThread runs a task at once when called on the main thread and posts it there otherwise.
 */
package q.a.a.a.a.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadUtils2 {
    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    public static final int MAX_POOL_SIZE = CPU_COUNT * 2;
    public static final TimeUnit KEEP_ALIVE_UNIT = TimeUnit.SECONDS;
    public static final BlockingQueue<Runnable> WORK_QUEUE = new LinkedBlockingDeque();
    public static final ThreadPoolExecutor EXECUTOR;

    public static final Handler MAIN_HANDLER;

    static {
        // The LinkedBlockingDeque has no set capacity, so in practice the pool stays at CPU_COUNT
        // threads and extra tasks wait in the queue. Because of allowCoreThreadTimeOut, idle
        // threads, core ones included, end after 30 seconds.
        EXECUTOR = new ThreadPoolExecutor(CPU_COUNT, MAX_POOL_SIZE, 30, KEEP_ALIVE_UNIT, WORK_QUEUE);
        EXECUTOR.allowCoreThreadTimeOut(true);
        MAIN_HANDLER = new Handler(Looper.getMainLooper());
    }

    public static void runOnUiThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        // A null runnable has already returned above; off the main thread, the task runs later, in
        // post order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }

}
