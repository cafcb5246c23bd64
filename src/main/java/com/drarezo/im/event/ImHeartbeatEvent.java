package com.drarezo.im.event;

/**
 * Description: 心跳事件
 */

public class ImHeartbeatEvent {
}
