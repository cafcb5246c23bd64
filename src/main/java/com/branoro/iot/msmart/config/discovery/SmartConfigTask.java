/*
 * Searches for a device along two paths at once: a LocalScanTask, built only outside open mode,
 * and a WanDeviceFinder, each handed to the task thread pool. They report through ScanCallback and
 * DeviceCallback, which share this task's running flag and state byte. The first success clears
 * running and finishes with that result. Each failure sets a bit, and the task fails with a
 * Timeout error once the state reaches 17. Finishing detaches the user callback, posts the
 * notification to the main-looper handler, and cancels and drops both subtasks under lock.
 */
package com.branoro.iot.msmart.config.discovery;

import android.content.Context;

import com.branoro.iot.msmart.MSClientContext;
import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.common.ThreadPools;
import com.branoro.iot.msmart.entity.MSErrorMessage;

public final class SmartConfigTask
        extends HandlerTask {
    public static int RESULT_NONE = 0xFFFFFFFF;
    /**
     * Guards the subtask references during finish and cancel, which can run on different threads.
     */
    public Object lock = new Object();
    /**
     * A bit set of failed searches: 16 for the local scan and 1 for the other search. Together
     * they make 17.
     */
    public byte state;
    /**
     * Set by run and cleared by the first finish or by cancel. The callbacks ignore every report
     * made while it is false.
     */
    public volatile boolean running = false;
    public LocalScanTask localScanTask;
    public WanDeviceFinder apTask = new WanDeviceFinder();
    public MSDataCallback<Object> callback;
    public boolean silent;

    public SmartConfigTask(boolean silent) {
        this.silent = silent;
        // In open mode localScanTask stays null, so only the WanDeviceFinder search runs.
        if (!MSClientContext.getInstance().isOpenMode()) {
            this.localScanTask = new LocalScanTask();
            localScanTask.setRestartMode(this.silent);
        }

        state = 0;
    }

    public final SmartConfigTask setSsid(String ssid) {
        if (apTask != null) apTask.setDeviceSn(ssid);
        return this;
    }

    public final SmartConfigTask setPassword(String password) {
        if (apTask != null) apTask.setRandomCode(password);
        return this;
    }

    private SmartConfigTask setApSilent(boolean silent) {
        if (apTask != null) apTask.setForceValidRandomCode(silent);
        return this;
    }

    private void startLocalScan() {
        {
            if (localScanTask == null) return;
            // A fresh ScanCallback ties the scan's outcome back to this task's shared state.
            localScanTask.setCallback(new ScanCallback(this));
            ThreadPools.getTaskPool().execute(localScanTask);
            return;
        }
    }

    private void startApTask() {
        if (apTask == null) return;
        // DeviceCallback reads getLocalScanTask to decide how to mark this search's failure.
        apTask.setDataCallback(new DeviceCallback(this));
        ThreadPools.getTaskPool().execute(apTask);
    }

    private void finishWithError(MSErrorMessage errorMessage) {
        // The callback is detached before posting, so a second finish finds it null and posts
        // nothing.
        MSDataCallback<Object> callback = this.callback;
        this.callback = null;
        if (callback != null)
            this.handler.post(new ErrorNotifier(this, callback, errorMessage));

        // The subtasks are cancelled and nulled after the notification is posted. Later finishes
        // and cancels see null and skip them.
        synchronized (this.lock) {
            if (localScanTask != null) {
                localScanTask.cancel();
                localScanTask = null;
            }

            if (apTask != null) {
                apTask.cancel();
                apTask = null;
            }
        }
    }

    private void finishWithResult(Object result) {
        MSDataCallback<Object> callback = this.callback;
        this.callback = null;
        if (callback != null)
            this.handler.post(new CompleteNotifier(this, callback, result));
        synchronized (this.lock) {
            if (localScanTask != null) {
                localScanTask.cancel();
                localScanTask = null;
            }

            if (apTask != null) {
                apTask.cancel();
                apTask = null;
            }
        }
    }

    public final SmartConfigTask setDeviceFilter(LocalScanTask.DeviceFilter filter) {
        if (localScanTask != null) localScanTask.setDeviceFilter(filter);
        return this;
    }

    private SmartConfigTask setApListener(WanDeviceFinder.DeviceFilter deviceFilter) {
        if (apTask != null) apTask.setDeviceFilter(deviceFilter);
        return this;
    }

    /**
     * The same timeout goes to both searches. The task fails only after both have reported errors.
     */
    public final SmartConfigTask setTimeout(int timeoutMillis) {
        if (localScanTask != null) localScanTask.setTimeoutMillis(timeoutMillis);
        if (apTask != null) apTask.setTimeout(timeoutMillis);
        return this;
    }

    public final SmartConfigTask setContext(Context context) {
        if (localScanTask != null) localScanTask.setContext(context);
        if (apTask != null) apTask.setContext(context);
        return this;
    }

    public final SmartConfigTask setCallback(MSDataCallback<Object> callback) {
        this.callback = callback;
        return this;
    }

    public final SmartConfigTask setSilent(boolean silent) {
        this.silent = silent;
        if (localScanTask != null) localScanTask.setRestartMode(silent);
        return this;
    }

    @Override
    public final boolean cancel() {
        // Clearing running first makes any report that arrives during cancellation a no-op.
        this.running = false;
        synchronized (this.lock) {
            if (localScanTask != null) {
                // The callbacks and filters are detached before cancelling, so nothing from the
                // subtasks reaches this task afterwards.
                localScanTask.setCallback(null);
                localScanTask.setDeviceFilter(null);
                localScanTask.cancel();
            }
            if (apTask != null) {
                apTask.setDataCallback(null);
                apTask.setDeviceFilter(null);
                apTask.cancel();
            }
            localScanTask = null;
            apTask = null;
        }

        return true;
    }

    @Override
    public final void run() {
        this.running = true;
        // The local scan is skipped only when apTask exists and reports isCloudOnly.
        if (this.apTask == null || !this.apTask.isCloudOnly()) {
            startLocalScan();
        }

        // The second search starts right after the first, so both run in parallel on the pool.
        startApTask();
    }

    public static boolean isRunning(SmartConfigTask staticTask) {
        return staticTask.running;
    }

    public static boolean setRunning(SmartConfigTask staticTask, boolean running) {
        staticTask.running = false;
        return false;
    }

    public static byte getState(SmartConfigTask staticTask) {
        return staticTask.state;
    }

    public static byte markTimeout(SmartConfigTask staticTask, byte state) {
        // Sets the state to 0x11 (17), the value at which both callbacks fail the task.
        staticTask.state = 0x11;
        return 0x11;
    }

    public static byte addState(SmartConfigTask staticTask, int state) {
        // ORs the bit into the state. For example, 0 | 16 = 16, then 16 | 1 = 17.
        staticTask.state = (byte) (staticTask.state | state);
        return staticTask.state;
    }

    public static void finishWithError(SmartConfigTask staticTask, MSErrorMessage errorMessage) {
        MSDataCallback<Object> callback = staticTask.callback;
        staticTask.callback = null;
        if (callback != null)
            staticTask.handler.post(new ErrorNotifier(staticTask, callback, errorMessage));
        synchronized (staticTask.lock) {
            if (staticTask.localScanTask != null) {
                staticTask.localScanTask.cancel();
                staticTask.localScanTask = null;
            }
            if (staticTask.apTask != null) {
                staticTask.apTask.cancel();
                staticTask.apTask = null;
            }
        }
    }

    public static void finishWithResult(SmartConfigTask staticTask, Object result) {
        // Same sequence as the instance finish: the callback is read and cleared, the
        // CompleteNotifier is posted, then the subtasks are cancelled under lock.
        MSDataCallback<Object> callback = staticTask.callback;
        staticTask.callback = null;
        if (callback != null)
            staticTask.handler.post(new CompleteNotifier(staticTask, callback, result));
        synchronized (staticTask.lock) {
            if (staticTask.localScanTask != null) {
                staticTask.localScanTask.cancel();
                staticTask.localScanTask = null;
            }

            if (staticTask.apTask != null) {
                staticTask.apTask.cancel();
                staticTask.apTask = null;
            }
        }
    }

    public static LocalScanTask getLocalScanTask(SmartConfigTask staticTask) {
        return staticTask.localScanTask;
    }
}
