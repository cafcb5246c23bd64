/*
 * Error sources with fixed integer codes; getValue returns the code, and no constant uses 2.
 */
package com.branoro.iot.msmart.entity;

public enum  MSErrorType {
    SDK(0),
    MODULE(1),
    APP(3),
    MODULELAST(4),
    RESTARAP(5);

    public int code = 0;
    private MSErrorType(int code) {
        this.code = code;
    }

    public final int getValue() {
        return this.code;
    }
}
