package com.branoro.iot.msmart.callback;

/**
 * 通讯回调。
 */
public interface PacketCallback {

    /**
     * 收到消息回调。
     *
     * @param length 消息长度。
     * @param packet 消息 data 项。
     */
    public void onFrameReceived(int length, byte[] packet);

    /**
     * 消息发送成功回调。
     *
     * @param length 消息长度。
     * @param packet 消息 data 项。
     */
    public void onFrameSent(int length, byte[] packet);

    /**
     * 消息发送确认成功回调。
     *
     * @param length 消息长度。
     * @param packet 消息 data 项。
     */
    public void onFrameAcked(int length, byte[] packet);

    /**
     * 消息发送失败回调。
     *
     * @param length 消息长度。
     * @param packet 消息 data 项。
     */
    public void onFrameFailed(int length, byte[] packet);

}
