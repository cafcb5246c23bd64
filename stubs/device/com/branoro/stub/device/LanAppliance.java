// Stand-in for an air conditioner on the LAN (a device this machine lacks), on loopback: it answers
// the IoT kit's UDP discovery broadcast (a 0x5A5A datagram of frame id 146 on port 6445) with its
// scan reply (frame id 122: its address, LAN port, SN, SSID), and on its LAN socket the orders the
// cloud hands on (LanDeviceHandler's datagram codec) with its answer: each order is a device frame
// (0xAA, length, type 0xAC, header check, ..., command, body, check) - a query (0x03) or a control
// (0x02 setting power, mode, temperature) - checked and answered with its state (body 0xC0, power,
// mode, temperature). The settings "msmart.broadcast" and "msmart.lan.device" point the kit and the
// cloud stand-in at it.
package com.branoro.stub.device;

import com.branoro.stub.LanDeviceHandler;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class LanAppliance {
    public static final String BROADCAST_PROPERTY = "msmart.broadcast";
    public static final int SCAN_PORT = 6445;
    static final short SCAN = 146;
    static final short SCAN_REPLY = 122;

    public final long deviceId;
    public final String sn;
    public final String ssid;
    public volatile int power;
    public volatile int mode = 1;
    public volatile int temperature = 26;

    private DatagramSocket udp;
    private ServerSocket lan;

    public LanAppliance(long deviceId, String sn, String ssid) {
        this.deviceId = deviceId;
        this.sn = sn;
        this.ssid = ssid;
    }

    public synchronized LanAppliance start() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        udp = new DatagramSocket(null);
        udp.setReuseAddress(true);
        udp.bind(new InetSocketAddress(loopback, SCAN_PORT));
        lan = new ServerSocket(0, 5, loopback);
        daemon(this::answerScans);
        daemon(this::serveLan);
        System.setProperty(BROADCAST_PROPERTY, loopback.getHostAddress());
        System.setProperty(LanDeviceHandler.DEVICE_PROPERTY, loopback.getHostAddress() + ":" + lan.getLocalPort());
        return this;
    }

    public synchronized void stop() throws IOException {
        System.clearProperty(BROADCAST_PROPERTY);
        System.clearProperty(LanDeviceHandler.DEVICE_PROPERTY);
        udp.close();
        lan.close();
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task, "LanAppliance");
        thread.setDaemon(true);
        thread.start();
    }

    private void answerScans() {
        byte[] buffer = new byte[1024];
        while (!udp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udp.receive(packet);
                byte[] request = Arrays.copyOf(packet.getData(), packet.getLength());
                if (request.length >= 40 && request[0] == 0x5A && request[1] == 0x5A
                        && LanDeviceHandler.frameId(request) == SCAN) {
                    byte[] reply = LanDeviceHandler.datagram(SCAN_REPLY, deviceId, scanReply());
                    udp.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                }
            } catch (IOException e) {
                // closed, or a broken packet: the next one is read
            }
        }
    }

    /** The scan reply's body: address (last byte first), LAN port, SN (32 bytes), SSID, identification, reserved. */
    private byte[] scanReply() {
        byte[] address = lan.getInetAddress().getAddress();
        byte[] ssidBytes = ssid.getBytes(StandardCharsets.UTF_8);
        byte[] body = new byte[4 + 4 + 32 + 1 + ssidBytes.length + 2];
        for (int i = 0; i < 4; i++) {
            body[i] = address[3 - i];
            body[4 + i] = (byte) (lan.getLocalPort() >> (8 * i));
        }
        byte[] snBytes = sn.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(snBytes, 0, body, 8, Math.min(32, snBytes.length));
        body[40] = (byte) ssidBytes.length;
        System.arraycopy(ssidBytes, 0, body, 41, ssidBytes.length);
        return body;
    }

    private void serveLan() {
        while (!lan.isClosed()) {
            try (Socket socket = lan.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                for (byte[] order; (order = LanDeviceHandler.readDatagram(in)) != null; ) {
                    if (LanDeviceHandler.frameId(order) != LanDeviceHandler.ORDER
                            || LanDeviceHandler.deviceId(order) != deviceId) {
                        break;
                    }
                    byte[] answer = answer(LanDeviceHandler.payload(order));
                    if (answer == null) {
                        break;
                    }
                    socket.getOutputStream().write(LanDeviceHandler.datagram(LanDeviceHandler.ANSWER, deviceId, answer));
                }
            } catch (IOException e) {
                // closed, or the cloud went away: the next connection is served
            }
        }
    }

    /** The answer to a device frame, or null when its checks fail or it is no query or control. */
    byte[] answer(byte[] frame) {
        if (frame.length < 11 || (frame[0] & 0xff) != 0xAA || (frame[1] & 0xff) != frame.length - 1
                || frame[3] != (byte) (frame[1] ^ frame[2]) || checksum(frame) != frame[frame.length - 1]) {
            return null;
        }
        int command = frame[9];
        int kind = frame.length > 11 ? frame[10] & 0xff : -1;
        if (command == 0x02 && kind == 0x40 && frame.length >= 15) {
            power = frame[11];
            mode = frame[12];
            temperature = frame[13];
        } else if (command != 0x03 || kind != 0x41) {
            return null;
        }
        byte[] reply = {(byte) 0xAA, 14, (byte) 0xAC, 0, 0, 0, 0, 0, 0, (byte) command,
                (byte) 0xC0, (byte) power, (byte) mode, (byte) temperature, 0};
        reply[3] = (byte) (reply[1] ^ reply[2]);
        reply[14] = checksum(reply);
        return reply;
    }

    /** Minus the sum of the bytes between the start byte and the check byte. */
    private static byte checksum(byte[] frame) {
        int sum = 0;
        for (int i = 1; i < frame.length - 1; i++) {
            sum += frame[i];
        }
        return (byte) -sum;
    }
}
