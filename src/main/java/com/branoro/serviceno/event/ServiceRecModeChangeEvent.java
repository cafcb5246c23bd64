package com.branoro.serviceno.event;

/**
 * 服务号消息接收模式已改变 (the answer to a ServiceRecModeChangeRequestEvent): the detail screen reads
 * the mode again.
 */
public class ServiceRecModeChangeEvent {
}
