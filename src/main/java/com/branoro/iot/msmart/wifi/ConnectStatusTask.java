/*
 * Works like the result task, but reads the SSID through the connector instead of holding its own
 * parameters. The checker's code is mapped to onSuccess for 0 and to onFailure for anything else.
 */
package com.branoro.iot.msmart.wifi;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public final class ConnectStatusTask implements Runnable {

    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

    /** Wi-Fi连接器 */
    public WifiConnector connector;

    /** AP连接状态检测器 */
    public WifiConnector.ConnectChecker checker;

    /** Wi-Fi连接结果监听器 */
    public WifiConnector.ApRetryListener callback;

    /**
     * 连接状态任务类的默认构造方法
     *
     * @param connector Wi-Fi连接器
     * @param checker   AP连接检测器
     * @param callback  Wi-Fi连接结果监听器
     */
    public ConnectStatusTask(final WifiConnector connector, final WifiConnector.ConnectChecker checker,
                             final WifiConnector.ApRetryListener callback) {
        this.connector = connector;
        this.checker = checker;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Must come before the check so that, together with sufRunMethod at the end, it brackets
        // the whole run.
        NBSRunnableInstrumentation.preRunMethod(this);
        //Wi-Fi连接状态
        int state = checker.checkResult();
        // Only an exact 0 counts as connected, and negative and positive codes alike fall to the
        // failure branch.
        if (state == 0) {
            callback.onSuccess();
        } else {
            new StringBuilder("Connect WiFi ")
                    .append(WifiConnector.getWifiParams(connector).getSsid())
                    .append(" failed as unknown err!");
            if (-2 == state) {
                new StringBuilder("Connect WiFi ")
                        .append(WifiConnector.getWifiParams(connector).getSsid()).append(" " + "timeout!");
            } else if (-3 == state) {
                new StringBuilder("Connect WiFi ")
                        .append(WifiConnector.getWifiParams(connector).getSsid()).append(" " + "failed as password wrong!");
            }
            // Each run reports once, so another report needs the task to be run again.
            callback.onFailure();
        }
        // Not reached if the checker, the callback or the SSID lookup throws.
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
