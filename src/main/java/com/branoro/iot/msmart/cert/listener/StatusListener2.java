package com.branoro.iot.msmart.cert.listener;

/**
 * 开始/停止事件监听器.
 */
public interface StatusListener2 {

    /**
     * 开始.
     */
    void onStart();

    /**
     * 停止.
     */
    void onStop();
}
