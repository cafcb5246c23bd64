package com.branoro.iot.msmart;

/**
 * Told whether Bluetooth was switched on.
 */
public interface MSBleOpenListener {

    void onSuccess();

    void offSuccess();
}
