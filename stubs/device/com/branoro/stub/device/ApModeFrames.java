// Part of the LAN appliance stand-in (LanAppliance), for its configuration in AP mode: once it has
// the router settings (0x70, whose first 16 bytes are the random code) or is told to switch to
// station (0x81), it joins the router and comes online at the cloud stand-in
// (IotDeviceHandler.online) with its SN and that random code, as an appliance that joined the
// router does.
package com.branoro.stub.device;

import com.branoro.stub.IotDeviceHandler;

final class ApModeFrames {

    private ApModeFrames() {
    }

    /** The router settings written (0x70) or the switch to station (0x81): the appliance is online. */
    static void joined(String sn, short message, byte[] payload) {
        if (message == 0x70 && payload.length >= 16) {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 16; i++) {
                code.append(String.format("%02x", payload[i] & 0xff));
            }
            IotDeviceHandler.online(sn, code.toString());
        } else if (message == 0x81) {
            IotDeviceHandler.online(sn, "");
        }
    }
}
