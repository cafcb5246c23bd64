// Part of the LAN appliance stand-in (LanAppliance): the answers its configuration in AP mode needs
// beyond the LAN ones. The type query a configuration sends as a device frame (command 0xA0) is
// answered with the appliance's type (the 0xAC its frames carry) and the subtype its SN holds
// (characters 16 to 19, low byte first, as the cloud's SN reply is read); and once it has the
// router settings (0x70, whose first 16 bytes are the random code) or is told to switch to station
// (0x81), it joins the router and comes online at the cloud stand-in (IotDeviceHandler.online)
// with its SN and that random code.
package com.branoro.stub.device;

import com.branoro.stub.IotDeviceHandler;

final class ApModeFrames {
    static final int TYPE_QUERY = 0xA0;

    private ApModeFrames() {
    }

    /** A device frame asking for the appliance's type: command 0xA0. */
    static boolean isTypeQuery(byte[] frame) {
        return frame.length >= 11 && (frame[0] & 0xff) == 0xAA && (frame[9] & 0xff) == TYPE_QUERY;
    }

    /** The type answer: a device frame of command 0xA0 whose body is 0, type, subtype (low, high). */
    static byte[] typeAnswer(byte[] frame, String sn) {
        int subtype = Integer.parseInt(sn.substring(18, 20) + sn.substring(16, 18), 16);
        byte[] reply = {(byte) 0xAA, 14, (byte) 0xAC, 0, 0, 0, frame[6], 0, 0, (byte) TYPE_QUERY,
                0, (byte) 0xAC, (byte) subtype, (byte) (subtype >> 8), 0};
        reply[3] = (byte) (reply[1] ^ reply[2]);
        int sum = 0;
        for (int i = 1; i < reply.length - 1; i++) {
            sum += reply[i];
        }
        reply[reply.length - 1] = (byte) -sum;
        return reply;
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
