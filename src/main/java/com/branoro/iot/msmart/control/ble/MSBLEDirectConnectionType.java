package com.branoro.iot.msmart.control.ble;

/**
 * Lists the BLE direct connection modes, each carrying the integer code 0, 1 or 2 that getValue
 * returns.
 */
public enum MSBLEDirectConnectionType {
    /**
     * 单独模组
     */
    MS_SingleModule(0),

    /**
     * 绑设备模组互联
     */
    MS_ComboModule(1),

    /**
     * 使用密钥协商
     */
    MS_OnlyKeyAgreement(2);

    public int value = 0;
    private MSBLEDirectConnectionType(int value) {
        this.value = value;
    }
    public final int getValue() {
        return value;
    }
}
