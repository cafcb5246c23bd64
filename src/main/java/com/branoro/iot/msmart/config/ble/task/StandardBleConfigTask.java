/*
 * Supplies the default four-step BLE configuration chain: connect, read the serial number, fetch
 * the device ID over the network and send the token, keeping the first step in configParams.
 */
package com.branoro.iot.msmart.config.ble.task;

import com.branoro.iot.msmart.config3.MSConfigStepName;
import com.branoro.iot.msmart.config.ble.params.BleConfigStep;

public final class StandardBleConfigTask extends BleDeviceSetupTask {
    @Override
    public final BleConfigStep[] createSteps() {
        final BleConfigStep msStep = new BleConfigStep(MSConfigStepName.BLE_CONNECT, 0);
        this.configParams = msStep;
        return new BleConfigStep[]{this.configParams, new BleConfigStep(MSConfigStepName.BLE_GET_SN, 0), new BleConfigStep(MSConfigStepName.NET_GET_DEVICE_ID, 0), new BleConfigStep(MSConfigStepName.BLE_SENDTOKEN, 0)};
    }
}
