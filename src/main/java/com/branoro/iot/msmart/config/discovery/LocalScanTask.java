/*
 * Scans the local network for devices through the UdpScanManager singleton and reports to an
 * MSDataCallback. run registers scanListener and starts the scan, then schedules message 1 on the
 * main-looper handler after timeoutMillis. If foundIds is still empty when that message arrives,
 * the scan ends with a timeout error. cancel unregisters the listener and drops the callback, so
 * later results or timeouts reach no one. The static accessors let code holding a task reference
 * read its filter and found ids.
 */
package com.branoro.iot.msmart.config.discovery;

import android.content.Context;
import android.os.Message;

import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.MSErrorCallback;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.local.broadcast.MSDeviceScanResult;
import com.branoro.iot.msmart.local.broadcast.UdpScanManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LocalScanTask
        extends HandlerTask {
    public Context context;
    /**
     * Volatile because cancel and the timeout message change it on other threads than the scanning
     * one.
     */
    public volatile boolean scanning;
    public static int STATE_NONE = -1;
    public volatile MSDataCallback<MSDeviceScanResult> callback;
    public UdpScanManager.ScanCallback scanListener;
    public DeviceFilter deviceFilter;
    /**
     * Milliseconds until the timeout message. The no-argument constructor sets 30000.
     */
    public int timeoutMillis;
    /**
     * When true, run registers as a net-config listener and calls startScan with true. When false,
     * it registers as a scan listener and calls startScanDevice.
     */
    public boolean restartMode;
    /**
     * A copy-on-write list, read by the timeout check on the main thread.
     */
    public volatile List<String> foundIds;

    public LocalScanTask() {
        this.scanListener = new ScanResultListener(this);
        this.timeoutMillis = 30000;
        this.foundIds = new CopyOnWriteArrayList();
    }

    public LocalScanTask(Context context, DeviceFilter deviceFilter, int timeoutMillis) {
        this.scanListener = new ScanResultListener(this);
        this.context = context;
        this.deviceFilter = deviceFilter;
        this.timeoutMillis = timeoutMillis;
        this.foundIds = new CopyOnWriteArrayList();
    }

    public final LocalScanTask setTimeoutMillis(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
        return this;
    }

    public final LocalScanTask setContext(Context context) {
        this.context = context;
        return this;
    }

    public final LocalScanTask setCallback(MSDataCallback<MSDeviceScanResult> callback) {
        this.callback = callback;
        return this;
    }

    public final LocalScanTask setDeviceFilter(DeviceFilter deviceFilter) {
        this.deviceFilter = deviceFilter;
        return this;
    }

    public final LocalScanTask setRestartMode(boolean restartMode) {
        this.restartMode = restartMode;
        return this;
    }

    @Override
    public final boolean cancel() {
        // Unregistering first stops further scan results from reaching this task.
        UdpScanManager.getInstance().removeListener(scanListener);
        this.scanning = false;
        // With the callback gone, a timeout message that is still pending reports nothing.
        this.callback = null;
        return true;
    }

    @Override
    public final boolean handleMessage(Message message) {
        // Message 1 is the timeout that run scheduled. Any other message falls through to the base
        // handling.
        if (message.what == 1) {
            // If at least one id was found, the timeout does nothing and the scan keeps its
            // listener.
            if (foundIds.size() == 0) {
                this.scanning = false;
                MSErrorMessage error = new MSErrorMessage(-1, "Scan ExampleDevice timeout!", null);
                // The volatile callback is read once into a local, so a concurrent cancel cannot
                // null it between the check and the call.
                MSErrorCallback callback = this.callback;
                UdpScanManager.getInstance().removeListener(scanListener);
                if (callback != null)
                    callback.onError(error);
            }
            return true;
        } else return super.handleMessage(message);
    }

    @Override
    public final void run() {
        this.scanning = true;
        // The mode must be set before run, because it picks both the listener kind and the scan
        // call.
        if (this.restartMode) {
            UdpScanManager.getInstance().addNetConfigListener(scanListener);
            UdpScanManager.getInstance().startScan(this.context, true);
        } else {
            UdpScanManager.getInstance().addScanListener(scanListener);
            UdpScanManager.getInstance().startScanDevice(this.context);
        }

        // The timeout is scheduled on the main looper, so handleMessage runs there. For example,
        // with the default 30000 it fires 30 s after run.
        this.handler.sendEmptyMessageDelayed(1, this.timeoutMillis);
    }

    public static boolean isScanning(LocalScanTask staticTask) {
        return staticTask.scanning;
    }

    public static boolean setScanning(LocalScanTask staticTask, boolean scanning) {
        staticTask.scanning = false;
        return false;
    }

    public static void finishWithResult(LocalScanTask staticTask, MSDeviceScanResult result) {
        MSDataCallback<MSDeviceScanResult> callback = staticTask.callback;
        UdpScanManager.getInstance().removeListener(staticTask.scanListener);
        if (callback != null)
            callback.onComplete(result);
    }

    private void finishWithResult(MSDeviceScanResult result) {
        MSDataCallback<MSDeviceScanResult> callback = this.callback;
        UdpScanManager.getInstance().removeListener(this.scanListener);
        if (callback != null)
            callback.onComplete(result);
    }

    private void finishWithError(MSErrorMessage error) {
        MSErrorCallback callback = this.callback;
        UdpScanManager.getInstance().removeListener(this.scanListener);
        if (callback != null)
            callback.onError(error);
    }

    public static DeviceFilter getDeviceFilter(LocalScanTask staticTask) {
        return staticTask.deviceFilter;
    }

    public static List getFoundIds(LocalScanTask staticTask) {
        return staticTask.foundIds;
    }

    /**
     * Lets callers decide which scanned devices count as matches.
     */
    public interface DeviceFilter {
        boolean accept(MSDeviceScanResult device);
    }
}
