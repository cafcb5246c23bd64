/*
 * BLE module scan modes, each carrying a fixed int code from 0 for ALL to 3.
 */
package com.branoro.iot.msmart;

public enum MSBLEModuleType {

    ALL(0),
    MS(1),
    MS_SingleModule(2),
    MS_ComboModule(3);

    public int value = 0;

    MSBLEModuleType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }
}
