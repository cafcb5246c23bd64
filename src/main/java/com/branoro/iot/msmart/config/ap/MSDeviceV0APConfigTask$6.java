/*
 * Receives the switch-to-station response and, while the task is running, posts
 * MSDeviceV0APConfigTask$6$1 to the task's handler. If the task has stopped, the response is
 * dropped and the channel is not closed here.
 */
package com.branoro.iot.msmart.config.ap;

import com.branoro.iot.msmart.local.bits.ResponseListener;
import com.branoro.iot.msmart.local.bits.TransportResult;
import com.branoro.iot.msmart.local.parser.SingleByteResult;

// 当前类为: MSDeviceV0APConfigTask.switchToSta() sta模式切换请求回调
public class MSDeviceV0APConfigTask$6 extends ResponseListener<SingleByteResult> {

    public final MSDeviceV0APConfigTask task;

    public MSDeviceV0APConfigTask$6(MSDeviceV0APConfigTask task) {
        this.task = task;
    }

    @Override
    public final void onResponse(final TransportResult<SingleByteResult> response) {
        if (task.state.isRunning()) {
            task.handler.post(new MSDeviceV0APConfigTask$6$1(this, response));
        }
    }
}
