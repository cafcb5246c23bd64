/*
 * A Runnable posted by WifiScanner.scheduleTimeout that starts a new scan session for its scanner.
 * It clears the stopped flag, records the scan time, registers a fresh ScanReceiver for
 * scan-result broadcasts, and sends message 0 to the scanner's handler. The
 * NBSRunnableInstrumentation calls bracket the work for the instrumentation library.
 */
package com.branoro.iot.msmart.config.discovery;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public final class WifiScanStarter implements Runnable {

    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

    public WifiScanner owner;

    public WifiScanStarter(WifiScanner scanner) {
        owner = scanner;
    }

    @Override
    public final void run() {
        NBSRunnableInstrumentation.preRunMethod(this);
        WifiScanner.resetStopped(owner, false);
        WifiScanner.setLastScanTime(owner, System.currentTimeMillis());

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // The new receiver replaces the scanner's field, which is the one that stop() later
        // unregisters.
        WifiScanner.setScanReceiver(owner, owner.new ScanReceiver());

        // From Android 13 on, a runtime registration must state whether the receiver is exported.
        // This one passes RECEIVER_EXPORTED.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            WifiScanner.getContext(owner)
                    .registerReceiver(WifiScanner.getScanReceiver(owner), intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            WifiScanner.getContext(owner).registerReceiver(WifiScanner.getScanReceiver(owner), intentFilter);
        }

        // Hands control to the handler callback installed by the WifiScanner constructor, with
        // message code 0.
        WifiScanner.getHandler(owner).sendEmptyMessage(0);
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
