/*
 * Callback for reconnectRouter: a completed router reconnection ends the current step, and an
 * error fails the step, passing on the received message with true as the second flag.
 */
package com.branoro.iot.msmart.config.ap;

import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.entity.MSErrorMessage;

// 当前类为: MSDeviceV0APConfigTask.reconnectRouter()
public class MSDeviceV0APConfigTask$7 implements MSCallback {

	public MSDeviceV0APConfigTask task;

    public MSDeviceV0APConfigTask$7(MSDeviceV0APConfigTask task) {
        this.task = task;
    }

    @Override
    public void onComplete() {
        task.cancelCurrentStep();
    }

    @Override
    public void onError(MSErrorMessage errorMessage) {
        task.onStepFailed(errorMessage, true);
    }

}
