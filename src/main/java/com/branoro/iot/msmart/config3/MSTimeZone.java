package com.branoro.iot.msmart.config3;

/**
 * The time zone handed to a device during configuration, as the one byte the configuration frames
 * carry.
 */
public class MSTimeZone {

    public byte value;

    public MSTimeZone(byte value) {
        this.value = value;
    }
}
