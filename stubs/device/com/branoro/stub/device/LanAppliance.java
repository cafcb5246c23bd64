// Stand-in for an air conditioner on the LAN (a device this machine lacks), on loopback: it answers
// the IoT kit's UDP discovery broadcast (a 0x5A5A datagram of frame id 146 on port 6445) with its
// scan reply (frame id 122: its address, LAN port, SN, SSID), and on its LAN socket the kit's
// datagrams (signature and encryption under the device key checked and opened as the kit seals
// them; LanDeviceHandler's codec): heartbeats, the SN written, router settings, the switch to
// station, and device frames (0xAA, length, type 0xAC, header check, ..., command, body, check) -
// a query (0x03) or a control (0x02 setting power, mode, temperature) - checked and answered with
// its state (body 0xC0, power, mode, temperature); the cloud stand-in hands its transparent orders
// on the same way. Each answer goes back under the request's message id. The settings
// "msmart.broadcast" and "msmart.lan.device" point the kit and the cloud stand-in at it. No key
// exchange: a secure (TLS) channel is not answered.
package com.branoro.stub.device;

import com.branoro.iot.msmart.MSClientContext;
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
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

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
    /** The SN the kit last wrote (message 0x43). */
    public volatile String writtenSn;

    private DatagramSocket udp;
    private ServerSocket lan;

    public LanAppliance(long deviceId, String sn, String ssid) {
        this.deviceId = deviceId;
        this.sn = sn;
        this.ssid = ssid;
    }

    public LanAppliance start() throws IOException {
        return start(true);
    }

    /** Starts the LAN socket, and when discoverable the answers to the scan (one such appliance a machine: port 6445). */
    public synchronized LanAppliance start(boolean discoverable) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        lan = new ServerSocket(0, 5, loopback);
        daemon(this::serveLan);
        if (discoverable) {
            udp = scanSocket(loopback);
            daemon(this::answerScans);
            System.setProperty(BROADCAST_PROPERTY, loopback.getHostAddress());
        }
        System.setProperty(LanDeviceHandler.DEVICE_PROPERTY, loopback.getHostAddress() + ":" + lan.getLocalPort());
        return this;
    }

    /**
     * The scan port, once no other discoverable appliance of this machine holds it (test classes run
     * side by side): binding is tried again until it is free, for up to a minute.
     */
    private static DatagramSocket scanSocket(InetAddress loopback) throws IOException {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            try {
                return new DatagramSocket(new InetSocketAddress(loopback, SCAN_PORT));
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException interrupted) {
                    throw e;
                }
            }
        }
    }

    public synchronized void stop() throws IOException {
        System.clearProperty(BROADCAST_PROPERTY);
        System.clearProperty(LanDeviceHandler.DEVICE_PROPERTY);
        if (udp != null) {
            udp.close();
        }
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
                for (byte[] request; (request = LanDeviceHandler.readDatagram(in)) != null; ) {
                    if (LanDeviceHandler.deviceId(request) != deviceId) {
                        break;
                    }
                    byte[] payload = open(request);
                    byte[] answer = payload == null ? null : answer(LanDeviceHandler.frameId(request), payload);
                    if (answer != null) {
                        byte[] reply = LanDeviceHandler.datagram((short) (LanDeviceHandler.frameId(request) | 0x8000), deviceId, answer);
                        // The reply carries the request's message id (the header's type field) back.
                        System.arraycopy(request, 8, reply, 8, 4);
                        socket.getOutputStream().write(reply);
                    }
                }
            } catch (IOException e) {
                // closed, or the peer went away: the next connection is served
            }
        }
    }

    /**
     * The payload of a datagram the kit sent: its signature (SHA-256 of the datagram before the tag
     * and the device key, first 16 bytes) checked when it is signed, decrypted (AES under the SHA-256
     * of the device key) when encrypted, a version 3 counter taken off; null when a check fails.
     */
    private static byte[] open(byte[] datagram) {
        int signed = (datagram[3] >> 4) & 0x0f;
        int encryption = datagram[3] & 0x0f;
        byte[] payload = LanDeviceHandler.payload(datagram);
        try {
            String deviceKey = MSClientContext.getSecondaryToken();
            if (signed == 1) {
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                digest.update(datagram, 0, datagram.length - 16);
                byte[] tag = Arrays.copyOf(digest.digest(deviceKey.getBytes()), 16);
                if (!Arrays.equals(tag, Arrays.copyOfRange(datagram, datagram.length - 16, datagram.length))) {
                    return null;
                }
            }
            if (encryption == 1 && payload.length > 0) {
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(
                        MessageDigest.getInstance("SHA-256").digest(deviceKey.getBytes()), "AES"));
                payload = cipher.doFinal(payload);
            } else if (encryption > 1) {
                return null;
            }
        } catch (GeneralSecurityException | RuntimeException e) {
            return null;
        }
        return datagram[2] >= 3 && payload.length >= 2 ? Arrays.copyOfRange(payload, 2, payload.length) : payload;
    }

    /**
     * The answer to a message: a heartbeat (0x7B) is acknowledged, a device frame (0x20) answered
     * by the device, the SN written (0x43) kept and read back, the router settings (0x68, 0x70) and
     * the switch to station (0x81) accepted, the last configuration's error (0x71: none) and the
     * combined devices (0x74: none) told; null for anything else.
     */
    byte[] answer(short message, byte[] payload) {
        switch (message) {
            case 0x7B:
                return new byte[]{0};
            case LanDeviceHandler.ORDER:
                return answer(payload);
            case 0x43:
                if (payload.length < 32) {
                    return null;
                }
                writtenSn = new String(payload, 0, 32, StandardCharsets.US_ASCII);
                return writtenSn.getBytes(StandardCharsets.US_ASCII);
            case 0x68:
            case 0x70:
                // AP mode: online at the cloud once it has the router settings (ApModeFrames).
                ApModeFrames.joined(sn, message, payload);
                return payload.length > 0 ? new byte[]{0} : null;
            case 0x81:
                ApModeFrames.joined(sn, message, payload);
                return new byte[]{0, 0};
            case 0x71:
                // The last configuration's error: version 1, none, no SSID.
                return new byte[]{1, 0, 0, 0};
            case 0x74:
                // The devices combined with it: none.
                return new byte[]{0};
            default:
                return null;
        }
    }

    /** The answer to a device frame, or null when its checks fail or it is no query, control or information query (0xA0). */
    byte[] answer(byte[] frame) {
        if (frame.length < 11 || (frame[0] & 0xff) != 0xAA || (frame[1] & 0xff) != frame.length - 1
                || frame[3] != (byte) (frame[1] ^ frame[2]) || checksum(frame) != frame[frame.length - 1]) {
            return null;
        }
        int command = frame[9] & 0xff;
        int kind = frame.length > 11 ? frame[10] & 0xff : -1;
        if (command == 0xA0) {
            // The device information query: its type (0xAC) and model number (1).
            byte[] reply = {(byte) 0xAA, 14, (byte) 0xAC, 0, 0, 0, 0, 0, 0, (byte) 0xA0, 0, (byte) 0xAC, 1, 0, 0};
            reply[3] = (byte) (reply[1] ^ reply[2]);
            reply[14] = checksum(reply);
            return reply;
        } else if (command == 0x02 && kind == 0x40 && frame.length >= 15) {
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
