/*
 * Value object describing one progress report: the step position out of a total, its name, an
 * optional device and a free-form extras map, delivered to listeners through onProgressUpdate.
 */
package com.branoro.iot.msmart.config3;

import com.branoro.iot.msmart.MSClientContext;
import com.branoro.iot.msmart.entity.MSDevice;

import java.util.HashMap;
import java.util.Map;

public class MSDeviceConfigStep {
    public int step;

    public int total;

    public MSConfigStepName stepName;

    public MSDevice device;

    public Map<String, Object> extraInfo;

    public MSDeviceConfigStep(){
        // Both constructors create the map so putExtra can write without a null check.
        extraInfo = new HashMap<>();
    }

    public MSDeviceConfigStep(int step, int total, MSConfigStepName stepName) {
        this.step = step;
        this.total = total;
        this.stepName = stepName;
        extraInfo = new HashMap<>();
    }

    private void setStepAndName(int step, MSConfigStepName stepName) {
        this.step = step;
        this.stepName = stepName;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public MSConfigStepName getStepName() {
        return stepName;
    }

    public MSDevice getMSDevice() {
        return device;
    }

    public void setMSDevice(MSDevice msDevice) {
        // In the client context's open mode the device is dropped and getMSDevice keeps returning
        // whatever was set before, null by default.
        if(!MSClientContext.getInstance().isOpenMode()) {
            this.device = msDevice;
        }
    }

    /**
     * Returns the live map, so changes made through it are seen by this step and by putExtra.
     */
    public Map<String, Object> getExtraInfo() {
        return extraInfo;
    }

    public void putExtra(String key, Object value) {
        this.extraInfo.put(key, value);
    }
}
