/*
 * Pairs a fault data type with a flag that says whether data of that type exists. The accessors
 * named FaultStatusType read and write the faultDataType field, and both setters return this for
 * chaining.
 */
package com.branoro.iot.msmart.control.ble.bean;

/**
 * 故障工况数据
 */
public class FaultStatusBean {

    public int faultDataType;

    //是否有数据
    public boolean hasData;

    public int getFaultStatusType() {
        return faultDataType;
    }

    public FaultStatusBean setFaultStatusType(int faultDataType) {
        this.faultDataType = faultDataType;
        return this;
    }

    public boolean isHasData() {
        return hasData;
    }

    public FaultStatusBean setHasData(boolean hasData) {
        this.hasData = hasData;
        return this;
    }
}
