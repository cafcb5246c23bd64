/*
 * Receives the result of the LAN search that runs alongside the WAN search in findDeviceInRouter.
 * A found device is marked online in the LAN, gets MSFindDeviceInLanRandom, and the configuration
 * is finished from the current step.
 */
package com.branoro.iot.msmart.config.ap;

import com.branoro.iot.msmart.config3.MSDeviceConfigStep;
import com.branoro.iot.msmart.config.callback.MSFindLanDeviceCallback;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.entity.MSRandomType;

// 当前类为: MSDeviceV0APConfigTask.findDeviceInRouter()
public class MSDeviceV0APConfigTask$9 implements MSFindLanDeviceCallback {

	public MSDeviceV0APConfigTask task;

    public MSDeviceV0APConfigTask$9(MSDeviceV0APConfigTask task) {
        this.task = task;
    }

    @Override
    public void onComplete(Object object) {
        task.device.setLanOnline(true);
        task.device.setRandomType(MSRandomType.MSFindDeviceInLanRandom);
        task.finishConfig((MSDeviceConfigStep) task.currentStep);
    }

    /**
     * Errors are ignored, which leaves the step's outcome to the WAN search callback.
     */
    @Override
    public void onError(MSErrorMessage errorMessage) {
    }

}
