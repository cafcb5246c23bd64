package com.branoro.iot.msmart.model;

/**
 * A BLE device found by a scan (its members come with the BLE part of the kit).
 */
public class MSBleScanInfo {
}
