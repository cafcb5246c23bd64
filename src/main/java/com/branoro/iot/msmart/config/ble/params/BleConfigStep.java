package com.branoro.iot.msmart.config.ble.params;

import com.branoro.iot.msmart.config3.MSConfigStepName;
import com.branoro.iot.msmart.config3.MSDeviceConfigStep;

/**
 * One step of a Bluetooth configuration. The steps of a task are linked through nextStep; the
 * head of the chain numbers them (step i of total) before the first one runs.
 */
public class BleConfigStep extends MSDeviceConfigStep {

    public BleConfigStep nextStep;

    public BleConfigStep(MSConfigStepName stepName, int step) {
        super(step, 0, stepName);
    }

    /**
     * The number of steps from this one to the end of the chain, counted on from start.
     */
    public int getConfigInfo(int start) {
        int count = start;
        for (BleConfigStep s = this; s != null; s = s.nextStep) {
            count++;
        }
        return count;
    }

    /**
     * Numbers this step and the ones after it 1, 2, ... and gives each the total.
     */
    public void setConfigInfo(int total) {
        int index = 1;
        for (BleConfigStep s = this; s != null; s = s.nextStep) {
            s.setStep(index++);
            s.setTotal(total);
        }
    }
}
