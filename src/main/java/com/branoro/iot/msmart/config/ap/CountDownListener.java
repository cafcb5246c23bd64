/*
 * Releases a shared latch once a device channel either connects or fails, and removes itself from
 * the channel first. A disconnect does not release the latch, so a waiter keeps blocking on it.
 */
package com.branoro.iot.msmart.config.ap;

import java.util.concurrent.CountDownLatch;

import com.branoro.iot.msmart.channel.DeviceChannel;

public final class CountDownListener implements DeviceChannel.StateListener {
    
    // 外部类引用
    public DeviceApConfigTask.ConfigHandler runner;
    
    // 局部变量引用
    public CountDownLatch latch;
    
    public CountDownListener(DeviceApConfigTask.ConfigHandler runner, CountDownLatch latch) {
        this.runner = runner;
        this.latch = latch;
    }
    
    @Override
    public final void onConnected(DeviceChannel channel) {
        channel.removeStateListener(this);
        latch.countDown();
    }

    @Override
    public final void onFailed(DeviceChannel channel, int reason) {
        // Failure counts down just like success, so a waiter cannot tell the outcome from the
        // latch alone.
        channel.removeStateListener(this);
        latch.countDown();
    }

    @Override
    public final void onDisconnected(DeviceChannel channel) {

    }
}
