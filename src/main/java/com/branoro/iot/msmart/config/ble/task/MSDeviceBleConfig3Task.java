/*
 * Task for protocol version 3. It reuses the version 1 task as it is and only makes startConfig
 * final, so subclasses cannot replace it.
 */
package com.branoro.iot.msmart.config.ble.task;

import com.branoro.iot.msmart.config3.MSDeviceConfigParams;
import com.branoro.iot.msmart.config3.MSDeviceConfigStep;
import com.branoro.iot.msmart.config3.MSProgressCallback;
import com.branoro.iot.msmart.entity.MSDevice;

/**
 * 协议版本 3 使用的配网任务
 */
public class MSDeviceBleConfig3Task extends MSDeviceBleConfig1Task {
    @Override
    public final void startConfig(MSDeviceConfigParams params, MSProgressCallback<MSDevice, MSDeviceConfigStep> callback) {
        super.startConfig(params, callback);
    }
}
