/*
 * Adds no members to MSDeviceV2APConfigTask, so it behaves exactly like its parent.
 */
package com.branoro.iot.msmart.config.ap;

public class MSDeviceV4APConfigTask extends MSDeviceV2APConfigTask {
}
