/*
 * Adds nothing to MSDeviceV0APConfigTask and runs that same flow under its own type name.
 */
package com.branoro.iot.msmart.config.ap;

public class MSDeviceV1APConfigTask extends MSDeviceV0APConfigTask {

}
