// Stand-in for the SN device's network search (part of the SN device stand-in, SnDeviceStub): the Smart
// module answers SnCodePluginSmart's Smart 2.0 probe, a UDP datagram to port 6445, from that port with where
// its TCP service is, so the app connects to SnDeviceStub and writes the SN there. The app sends the probe to
// the broadcast address and to port 6445 as its code names them; this search listens on a loopback address
// of its own (127.x.y.z, so parallel runs do not answer each other) and start() points the app's probe at it
// through the System property "sncode.broadcast".
package com.branoro.stub;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ThreadLocalRandom;

public final class SnDeviceSearch {
    public static final String PROPERTY = "sncode.broadcast";
    /** The port the Smart module's search listens and answers on. */
    public static final int PORT = 6445;
    private static final int PROBE = 0x7A;
    private static final int REPLY = 0x80;

    private static DatagramSocket socket;

    private SnDeviceSearch() {}

    /** Answers probes with the device's TCP service at 127.0.0.1:tcpPort. */
    static synchronized void start(int tcpPort) throws IOException {
        if (socket == null) {
            socket = bind();
            Thread answer = new Thread(() -> answerLoop(tcpPort), "sn-device-search");
            answer.setDaemon(true);
            answer.start();
        }
        System.setProperty(PROPERTY, socket.getLocalAddress().getHostAddress());
    }

    private static DatagramSocket bind() throws IOException {
        IOException last = null;
        for (int i = 0; i < 20; i++) {
            ThreadLocalRandom r = ThreadLocalRandom.current();
            byte[] address = {127, (byte) r.nextInt(1, 255), (byte) r.nextInt(0, 256), (byte) r.nextInt(1, 255)};
            try {
                return new DatagramSocket(new InetSocketAddress(InetAddress.getByAddress(address), PORT));
            } catch (IOException taken) {
                last = taken;
            }
        }
        throw last;
    }

    private static void answerLoop(int tcpPort) {
        byte[] buffer = new byte[1024];
        while (true) {
            DatagramPacket in = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(in);
                byte[] probe = in.getData();
                // a 2.0 frame: 0x5A 0x5A, command, sequence, length
                if (in.getLength() >= 6 && (probe[0] & 0xFF) == 0x5A && (probe[1] & 0xFF) == 0x5A
                        && (probe[2] & 0xFF) == PROBE) {
                    byte[] reply = reply(probe[3], tcpPort);
                    socket.send(new DatagramPacket(reply, reply.length, in.getSocketAddress()));
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * The probe's answer, 48 bytes: 0x5A 0x5A, the probe's sequence, 0, the length (2 bytes); the probe's
     * command and the reply flag; the SN written to the device (32 bytes, zero-padded); its IPv4 address,
     * last octet first; its TCP port, low byte first.
     */
    private static byte[] reply(byte sequence, int tcpPort) {
        byte[] out = new byte[48];
        out[0] = 0x5A;
        out[1] = 0x5A;
        out[3] = sequence;
        out[5] = (byte) out.length;
        out[6] = (byte) PROBE;
        out[7] = (byte) REPLY;
        String sn = SnDeviceStub.storedSn();
        if (sn != null) {
            byte[] b = sn.getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(b, 0, out, 8, Math.min(32, b.length));
        }
        byte[] ip = InetAddress.getLoopbackAddress().getAddress();
        for (int i = 0; i < 4; i++) {
            out[40 + i] = ip[3 - i];
            out[44 + i] = (byte) (tcpPort >> (8 * i));
        }
        return out;
    }
}
