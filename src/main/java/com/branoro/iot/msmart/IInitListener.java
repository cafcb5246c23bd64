/*
 * Callback with a single no-argument init notification.
 */
package com.branoro.iot.msmart;

/**
 * 初始化回调
 */

public interface IInitListener {
    void init();
}
