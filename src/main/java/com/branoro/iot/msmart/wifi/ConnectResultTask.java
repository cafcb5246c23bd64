/*
 * Runs once on a worker thread and turns the result code of an AP connection check into one
 * callback to the listener. The checker is asked for a code, and 0 leads to onSuccess while any
 * other value leads to onFailure. The instrumentation calls bracket the check so the monitoring
 * agent can track the run.
 */
package com.branoro.iot.msmart.wifi;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public final class ConnectResultTask implements Runnable {

    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

    /** Wi-Fi连接器 */
    public WifiConnector connector;

    /** AP连接结果检测器 */
    public WifiConnector.ConnectChecker checker;

    /** Wi-Fi连接结果监听器 */
    public WifiConnector.ApRetryListener callback;

    /** Wi-Fi连接参数 */
    public WifiParams params;

    /**
     * 连接结果任务默认构造方法
     *
     * @param connector Wi-Fi连接器
     * @param checker   AP连接结果检测器
     * @param callback  Wi-Fi连接结果监听器
     * @param params    Wi-Fi连接参数
     */
    public ConnectResultTask(final WifiConnector connector, final WifiConnector.ConnectChecker checker,
                             final WifiConnector.ApRetryListener callback, final WifiParams params) {
        this.connector = connector;
        this.checker = checker;
        this.callback = callback;
        this.params = params;
    }


    @Override
    public final void run() {
        NBSRunnableInstrumentation.preRunMethod(this);
        // The check runs on this task's thread, so this task waits for as long as the checker
        // takes to return.
        int checkResult = checker.checkResult();
        if (checkResult == 0) {
            callback.onSuccess();
        } else {
            new StringBuilder("Connect WiFi ").append(params.getSsid()).append(" failed as unknown err!");
            if (-2 == checkResult) {
                new StringBuilder("Connect WiFi ").append(params.getSsid()).append(" " + "timeout!");
            } else if (-3 == checkResult) {
                new StringBuilder("Connect WiFi ").append(params.getSsid()).append(" " + "failed as password wrong!");
            }
            // Every nonzero code reaches onFailure, including -2, -3 and unlisted ones, and the
            // listener is not told which code it was.
            callback.onFailure();
        }
        // This is skipped if the checker or the callback throws, because there is no finally
        // block.
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
