package com.branoro.iot.msmart.common;

/**
 * 消息包头数据格式定义
 */
public interface PacketHeader {

    /**
     * 获取包体总长度.
     *
     * @return 包体总长度
     */
    int getLength();

    /**
     * 获取消息代码.
     *
     * @return 消息代码
     */
    short getCode();

    /**
     * 设置消息代码.
     *
     * @param code 指令代码
     */
    void setCode(int code);

}
