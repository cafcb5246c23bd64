/*
 * Adds nothing beyond passing sn to the MSBle0Device constructor.
 */
package com.branoro.iot.msmart.devices;

public class MSBle1Device extends MSBle0Device {

    public MSBle1Device(String sn) {
        super(sn);
    }
}
