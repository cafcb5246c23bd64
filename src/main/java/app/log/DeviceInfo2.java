/*
 * Reports a device identifier and a MAC address string through two getters.
 */
package app.log;

public interface DeviceInfo2 {
    String getDeviceId();
    String getMac();
}
