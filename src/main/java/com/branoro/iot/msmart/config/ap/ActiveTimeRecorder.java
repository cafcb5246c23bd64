/*
 * Stamps the config task's step start time with the current wall-clock time each time the listener
 * fires, and ignores the data passed in.
 */
package com.branoro.iot.msmart.config.ap;

import com.branoro.iot.msmart.ActiveListener;

public final class ActiveTimeRecorder implements ActiveListener<Object> {
    
    // 外部类引用
    public DeviceApConfigTask.ConfigHandler runner;
    
    public ActiveTimeRecorder(DeviceApConfigTask.ConfigHandler runner) {
        this.runner = runner;
    }
    
    @Override
    public final void onActive(Object activeData) {
        runner.outer.stepStartTime = System.currentTimeMillis();
    }
}
