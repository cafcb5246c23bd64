/*
 * Three device-finding channels tagged 101, 102 and 103; value is public and mutable.
 */
package com.branoro.iot.msmart.entity;

public enum MSRandomType {
    MSFindDeviceBleChannelRandom(101),
    MSFindDeviceInCloudRandom(102),
    MSFindDeviceInLanRandom(103);

    public int value = 0;
    MSRandomType(int value){
        this.value = value;
    }
}
