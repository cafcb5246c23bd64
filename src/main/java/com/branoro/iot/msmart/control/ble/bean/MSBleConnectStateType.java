/*
 * Pairs a BLE connection's current step with the total step count. Both values are set through the
 * constructor, since the class has only getters.
 */
package com.branoro.iot.msmart.control.ble.bean;

public class MSBleConnectStateType {

    public MSBleConnectStateType(int step, int total) {
        this.step = step;
        this.total = total;
    }

    public int step;

    public int total;

    public int getStep() {
        return step;
    }

    public int getTotal() {
        return total;
    }
}
