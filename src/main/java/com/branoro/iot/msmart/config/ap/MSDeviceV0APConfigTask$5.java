/*
 * Receives the Wi-Fi-configuration write response and, while the task is still running, posts
 * MSDeviceV0APConfigTask$5$1 to the task's handler. A response that arrives after the task stops
 * is dropped here without any step update.
 */
package com.branoro.iot.msmart.config.ap;

import com.branoro.iot.msmart.local.bits.ResponseListener;
import com.branoro.iot.msmart.local.bits.TransportResult;
import com.branoro.iot.msmart.local.parser.TwoByteResult;

// 当前类为: MSDeviceV0APConfigTask.writeWifiConfiguration() 写Wifi数据请求回调
public class MSDeviceV0APConfigTask$5 extends ResponseListener<TwoByteResult> {

    public final MSDeviceV0APConfigTask task;

    public MSDeviceV0APConfigTask$5(MSDeviceV0APConfigTask task) {
        this.task = task;
    }

    @Override
    public final void onResponse(final TransportResult<TwoByteResult> response) {
        if (task.state.isRunning()) {
            task.handler.post(new MSDeviceV0APConfigTask$5$1(this, response));
        }
    }
}
