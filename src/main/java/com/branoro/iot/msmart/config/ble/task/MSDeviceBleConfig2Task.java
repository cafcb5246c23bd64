package com.branoro.iot.msmart.config.ble.task;

/**
 * 协议版本 2 使用的配网任务
 *
 */

public class MSDeviceBleConfig2Task extends MSDeviceBleConfig1Task {
}
