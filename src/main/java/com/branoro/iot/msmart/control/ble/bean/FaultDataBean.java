/*
 * A mutable holder for one chunk of fault data. Besides the raw bytes, it keeps the position
 * values that place the chunk (block, starting packet, offset) and a flag that says whether
 * another chunk follows. Every setter returns this, so a chunk can be filled in one chained
 * expression. The fields are also public and can be written directly.
 */
package com.branoro.iot.msmart.control.ble.bean;

/**
 * 故障数据
 */
public class FaultDataBean {

    // 故障类型
    public int faultDataType;

    // 块编号
    public int blockNum;

    // 开始包标号
    public int startPackNum;

    // 数据偏移量
    public int dataOffset;

    // 是否还有下一份数据
    public boolean hasNext;

    // 数据
    public byte[] data;

    public int getFaultDataType() {
        return faultDataType;
    }

    public FaultDataBean setFaultDataType(int faultDataType) {
        this.faultDataType = faultDataType;
        return this;
    }

    public int getBlockNum() {
        return blockNum;
    }

    public FaultDataBean setBlockNum(int blockNum) {
        this.blockNum = blockNum;
        return this;
    }

    public int getStartPackNum() {
        return startPackNum;
    }

    public FaultDataBean setStartPackNum(int startPackNum) {
        this.startPackNum = startPackNum;
        return this;
    }

    public int getDataOffset() {
        return dataOffset;
    }

    public FaultDataBean setDataOffset(int dataOffset) {
        this.dataOffset = dataOffset;
        return this;
    }

    public boolean isHasNext() {
        return hasNext;
    }

    public FaultDataBean setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
        return this;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * The given array reference is stored as is, so later changes to the caller's array show
     * through getData.
     */
    public FaultDataBean setData(byte[] data) {
        this.data = data;
        return this;
    }
}
