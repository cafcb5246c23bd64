package com.branoro.iot.msmart.config3;

/**
 * The function type handed to a device during configuration, as the one byte the configuration
 * frames carry.
 */
public class MSFunctionType {

    public byte value;

    public MSFunctionType(byte value) {
        this.value = value;
    }
}
