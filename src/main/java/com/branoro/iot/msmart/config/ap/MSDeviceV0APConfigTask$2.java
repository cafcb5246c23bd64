/*
 * One-shot listener used by notifyComplete to wait for a connection attempt. It releases the latch
 * on either connect or failure and detaches itself each time, so the waiting caller resumes and
 * then checks isConnected itself. Disconnect events do not release the latch.
 */
package com.branoro.iot.msmart.config.ap;

import com.branoro.iot.msmart.channel.DeviceChannel;

import java.util.concurrent.CountDownLatch;

// 当前类为: MSDeviceV0APConfigTask.notifyComplete() 设备连接回调
public class MSDeviceV0APConfigTask$2 implements DeviceChannel.StateListener {

    public MSDeviceV0APConfigTask task;
    public CountDownLatch latch;

    public MSDeviceV0APConfigTask$2(MSDeviceV0APConfigTask task, CountDownLatch latch) {
        this.task = task;
        this.latch = latch;
    }

    @Override
    public final void onConnected(DeviceChannel channel) {
        channel.removeStateListener(this);
        latch.countDown();
    }

    @Override
    public final void onFailed(DeviceChannel channel, int errorCode) {
        channel.removeStateListener(this);
        latch.countDown();
    }

    @Override
    public final void onDisconnected(DeviceChannel channel) {

    }
}
