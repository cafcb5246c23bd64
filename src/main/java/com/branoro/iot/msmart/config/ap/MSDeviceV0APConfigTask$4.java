/*
 * Receives the device-info query response and, only while the task is running, posts
 * MSDeviceV0APConfigTask$4$1 to the task's handler, so the result is processed there instead of on
 * the calling thread.
 */
package com.branoro.iot.msmart.config.ap;

import com.branoro.iot.msmart.local.bits.ResponseListener;
import com.branoro.iot.msmart.local.bits.TransportResult;
import com.branoro.iot.msmart.local.parser.HeaderResult;

// 当前类为: MSDeviceV0APConfigTask.getDeviceBasicInfo() 查询设备信息请求回调
public class MSDeviceV0APConfigTask$4 extends ResponseListener<HeaderResult> {

    public final MSDeviceV0APConfigTask task;

    public MSDeviceV0APConfigTask$4(MSDeviceV0APConfigTask task) {
        this.task = task;
    }

    @Override
    public final void onResponse(final TransportResult<HeaderResult> response) {
        if (task.state.isRunning()) {
            task.handler.post(new MSDeviceV0APConfigTask$4$1(this, response));
        }
    }
}
