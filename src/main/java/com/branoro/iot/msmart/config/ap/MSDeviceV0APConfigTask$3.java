/*
 * Receives the write-device-id response and, only while the task is running, hands it to
 * MSDeviceV0APConfigTask$3$1 on the task's handler. All result handling therefore happens on the
 * handler, not on the calling thread.
 */
package com.branoro.iot.msmart.config.ap;

import com.branoro.iot.msmart.local.bits.ResponseListener;
import com.branoro.iot.msmart.local.bits.TransportResult;
import com.branoro.iot.msmart.local.parser.TextResult;

// 当前类为: MSDeviceV0APConfigTask.getApConfigParams() 写设备ID请求回调
public class MSDeviceV0APConfigTask$3 extends ResponseListener<TextResult> {

    public final MSDeviceV0APConfigTask task;

    public MSDeviceV0APConfigTask$3(MSDeviceV0APConfigTask task) {
        this.task = task;
    }

    @Override
    public final void onResponse(final TransportResult<TextResult> response) {
        if (task.state.isRunning()) {
            task.handler.post(new MSDeviceV0APConfigTask$3$1(this, response));
        }
    }
}
