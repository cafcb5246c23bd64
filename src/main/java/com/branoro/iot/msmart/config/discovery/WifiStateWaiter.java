/*
 * Waits on the calling thread until Wi-Fi is enabled and returns an Integer code through call. It
 * returns 0 when Wi-Fi is on, 1 when the wait timed out or failed with Wi-Fi still off, and 2 when
 * the waiter was released beforehand or Wi-Fi is neither on nor turning on. While waiting, it
 * listens for Wi-Fi state broadcasts with a WifiStateReceiver that holds this waiter. The wait
 * ends early once the single-count latch is counted down, as release does.
 */
package com.branoro.iot.msmart.config.discovery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.branoro.iot.msmart.common.task.WaitableCallable;
import com.branoro.iot.msmart.wifi.NetworkManager;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@NBSInstrumented
public final class WifiStateWaiter
        implements WaitableCallable {


    public static int STATE_UNKNOWN = 0;
    public static int STATE_ON = 1;
    public static int STATE_OFF = 2;


    public Context context;
    public BroadcastReceiver wifiReceiver;
    public final CountDownLatch latch;
    public volatile boolean done;
    public int timeoutMillis;
    public boolean ignoreNetwork;

    public WifiStateWaiter(Context context) {
        this(context, false);
    }

    public WifiStateWaiter(Context context, boolean ignoreNetwork) {
        this.wifiReceiver = new WifiStateReceiver(this);
        // The application context keeps the receiver registration apart from any short-lived
        // caller context.
        this.context = context.getApplicationContext();
        // Count 1, so one countDown from release or elsewhere wakes the waiter.
        this.latch = new CountDownLatch(1);
        // The wait lasts 50000 ms unless setTimeoutMillis changes it.
        this.timeoutMillis = 50000;
        this.ignoreNetwork = ignoreNetwork;
    }

    public final WifiStateWaiter setTimeoutMillis(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
        return this;
    }

    @Override
    public final void release() {
        this.done = true;
        this.latch.countDown();
    }

    public final Integer waitForWifi() {
        // A waiter released before it starts returns 2 without registering anything.
        if (this.done) return 2;

        if (NetworkManager.getInstance().getWifiHelper().isWifiEnabled()) return 0;

        // Unless ignoreNetwork is set, Wi-Fi that is off and not turning on ends at once with 2.
        // With ignoreNetwork set, the waiter listens anyway.
        if (!this.ignoreNetwork && !NetworkManager.getInstance().getWifiHelper().isWifiEnabling()) return 2;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // From Android 13, registerReceiver takes an export flag, so the newer overload is used
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this.wifiReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(this.wifiReceiver, intentFilter);
        }
        try {
            // The boolean result of await is ignored. Wi-Fi is re-checked afterwards, so a timeout
            // and a wake-up are told apart by the actual state.
            this.latch.await(this.timeoutMillis, TimeUnit.MILLISECONDS);
            return NetworkManager.getInstance().getWifiHelper().isWifiEnabled() ? 0 : 1;
        } catch (Exception e) {
            return 1;
        } finally {
            // The receiver is unregistered on every exit path, including an interrupted wait.
            this.context.unregisterReceiver(this.wifiReceiver);
        }
    }

    @Override
    public final Object call() {

        NBSRunnableInstrumentation.preRunMethod(this);

        Integer wifiState = this.waitForWifi() ;

        NBSRunnableInstrumentation.sufRunMethod(this);

        return wifiState ;
    }

    public static boolean isDone(WifiStateWaiter waiter) {
        return waiter.done;
    }

    public static CountDownLatch getLatch(WifiStateWaiter waiter) {
        return waiter.latch;
    }

}
