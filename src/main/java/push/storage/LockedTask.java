/*
 * Runs work while holding a file lock taken through FileLocker and releases the lock in finally.
 * runWithLock wraps a Runnable in an anonymous subclass and runs it synchronously on the calling
 * thread.
 */
package push.storage;

import android.content.Context;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.io.File;
import java.io.IOException;

@NBSInstrumented
public abstract class LockedTask implements Runnable {
    public Runnable callback;
    public File lockFile;
    public Context context;

    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

    /**
     * 在锁定资源后同步执行任务
     */
    public static void runWithLock(Context context, File lockFile, final Runnable task) {
        new LockedTask(context, lockFile) {
            @Override
            public void onLocked(Context context) {
                if (task != null) {
                    task.run();
                }
            }
        }.run();
    }

    public LockedTask(Context context, File lockFile) {
        this.context = context;
        this.lockFile = lockFile;
    }

    @Override
    public final void run() {
        NBSRunnableInstrumentation.preRunMethod(this);
        FileLocker locker = null;
        try {
            // A null lock file falls back to default_locker in the app files directory, so all
            // such callers share one lock.
            if (this.lockFile == null) {
                this.lockFile = new File(this.context.getFilesDir(), "default_locker");
            }

            locker = FileLocker.lock(this.context, this.lockFile);

            // callback runs before onLocked, both while the lock is held.
            if (callback != null) {
                callback.run();
            }

            onLocked(this.context);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (locker != null) {
                locker.unlock();
            }
            NBSRunnableInstrumentation.sufRunMethod(this);
        }
    }

    public abstract void onLocked(Context context);
}
