package com.branoro.other.sncode.socket;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;

/**
 * The SN device's packets. Smart 2.0 frame: 0x5A 0x5A, command, sequence number, whole length
 * (2 bytes, big-endian, header included), body. A reply carries the request's command with the
 * high bit set. Smart 4.0 messages are JSON ({"cmd", "msgid", "data": hex of a 2.0 frame})
 * sealed with {@link AES}.
 */
public class PacketFactory {

    public static final int HEAD = 0x5A;
    public static final int CMD_HEART = 0x01;
    public static final int CMD_WRITE_SN = 0x02;
    public static final int CMD_READ_SN = 0x03;
    public static final int CMD_WRITE_LOCK_CODE = 0x04;
    public static final int CMD_RESTART = 0x05;
    public static final int CMD_LOCK = 0x06;
    public static final int CMD_UNLOCK = 0x07;
    public static final int CMD_QUERY = 0x08;
    public static final int CMD_CHECK_SN = 0x09;
    public static final int CMD_QUIT = 0x0F;
    public static final int CMD_PROBE = 0x7A;
    public static final int REPLY = 0x80;

    public enum DeviceAction {Lock, Unlock, Query, CheckCCSN}

    private static final AtomicInteger sequence = new AtomicInteger();
    private static boolean autoUnlock = true;
    private static boolean homeAirWrite = false;
    private static String unLockCode;
    private static String cvvCode;

    public static class Packet {
        private final int id;
        private final int cmd;
        private final byte[] body;
        private byte[] bytes;
        private String snCode;
        private int status = -1;
        private Object data;

        Packet(int cmd, byte[] body) {
            this(cmd, sequence.incrementAndGet() & 0xFF, body);
        }

        Packet(int cmd, int id, byte[] body) {
            this.cmd = cmd;
            this.id = id;
            this.body = body == null ? new byte[0] : body;
            bytes = new byte[6 + this.body.length];
            bytes[0] = (byte) HEAD;
            bytes[1] = (byte) HEAD;
            bytes[2] = (byte) cmd;
            bytes[3] = (byte) this.id;
            bytes[4] = (byte) (bytes.length >> 8);
            bytes[5] = (byte) bytes.length;
            System.arraycopy(this.body, 0, bytes, 6, this.body.length);
        }

        public int getId() {
            return id;
        }

        public int getCode() {
            return cmd;
        }

        public byte[] getBody() {
            return body;
        }

        public byte[] toBytes() {
            return bytes;
        }

        public byte[] getBytes() {
            return bytes;
        }

        public String getSnCode() {
            return snCode;
        }

        public String getSn() {
            return snCode;
        }

        public int getStatus() {
            return status;
        }

        public Object getData() {
            return data;
        }

        public Object getResult() {
            return data;
        }

        /** A reply whose status is 0. */
        public boolean isSuccess() {
            return status == 0;
        }

        /** A reply to an SN write or read. */
        public boolean isValid() {
            return cmd == (CMD_WRITE_SN | REPLY) || cmd == (CMD_READ_SN | REPLY);
        }

        public boolean isUnlockSuccess() {
            return cmd == (CMD_WRITE_LOCK_CODE | REPLY) && status == 0;
        }
    }

    public static void createSession(boolean autoUnlock, boolean homeAirWrite) {
        PacketFactory.autoUnlock = autoUnlock;
        PacketFactory.homeAirWrite = homeAirWrite;
        unLockCode = null;
        cvvCode = null;
    }

    public static void configure(boolean autoUnlock, boolean homeAirWrite) {
        createSession(autoUnlock, homeAirWrite);
    }

    public static void setWriteMode(boolean autoUnlock, boolean homeAirWrite) {
        createSession(autoUnlock, homeAirWrite);
    }

    public static void setUnLockCode(String code) {
        unLockCode = code;
    }

    public static void setCvvCode(String code) {
        cvvCode = code;
    }

    public static boolean isValidSn(String sn) {
        return sn != null && (sn.length() == 22 || sn.length() == 32) && sn.matches("[0-9A-Za-z]+");
    }

    public static boolean isSnCodeValid(String sn) {
        return isValidSn(sn);
    }

    /** The unlock code the device accepts for an SN: its CRC-32, 8 hex digits. */
    public static String generateUnLockCode(String sn) {
        CRC32 crc = new CRC32();
        crc.update(sn.getBytes(StandardCharsets.US_ASCII));
        return String.format("%08X", crc.getValue());
    }

    /** Fields of a body: each a length byte then ASCII text (empty when null). */
    private static byte[] fields(int flags, String... values) {
        int size = 1;
        for (String v : values) {
            size += 1 + (v == null ? 0 : v.length());
        }
        byte[] out = new byte[size];
        out[0] = (byte) flags;
        int pos = 1;
        for (String v : values) {
            byte[] b = v == null ? new byte[0] : v.getBytes(StandardCharsets.US_ASCII);
            out[pos++] = (byte) b.length;
            System.arraycopy(b, 0, out, pos, b.length);
            pos += b.length;
        }
        return out;
    }

    /** Write (flag bit 0) or read back an SN; bit 1 asks the device to unlock itself. */
    public static Packet createPacketForWriteSN(String sn, boolean write) {
        String code = unLockCode;
        if (write && code == null && autoUnlock && !homeAirWrite) {
            code = generateUnLockCode(sn);
        }
        int flags = (write ? 1 : 0) | (autoUnlock ? 2 : 0) | (homeAirWrite ? 4 : 0);
        return new Packet(write ? CMD_WRITE_SN : CMD_READ_SN, fields(flags, sn, code, cvvCode));
    }

    public static Packet createSnPacket(String sn, boolean write) {
        return createPacketForWriteSN(sn, write);
    }

    public static Packet createSnCodePacket(String sn, boolean write) {
        return createPacketForWriteSN(sn, write);
    }

    public static Packet createPacketForReadSN() {
        return new Packet(CMD_READ_SN, fields(0));
    }

    public static Packet createPacketForTransmitWriteLockcode(String sn, String cvv, String lockCode) {
        return new Packet(CMD_WRITE_LOCK_CODE, fields(0, sn, lockCode, cvv));
    }

    public static Packet createPacketForRestart(String sn) {
        return new Packet(CMD_RESTART, fields(0, sn));
    }

    public static Packet createRestartPacket(String sn) {
        return createPacketForRestart(sn);
    }

    public static Packet createSocket40RestartPacket() {
        return new Packet(CMD_RESTART, fields(0, (String) null));
    }

    public static boolean isRestartSuccess(Packet packet) {
        return packet != null && packet.getCode() == (CMD_RESTART | REPLY) && packet.getStatus() == 0;
    }

    /** Query and CheckCCSN take the SN in extras[1]. */
    public static Packet createPacketForAction(DeviceAction action, JSONArray extras) {
        String sn = extras == null ? null : extras.optString(1, null);
        switch (action) {
            case Lock:
                return new Packet(CMD_LOCK, fields(0));
            case Unlock:
                return new Packet(CMD_UNLOCK, fields(0));
            case Query:
                return new Packet(CMD_QUERY, fields(0, sn));
            default:
                return new Packet(CMD_CHECK_SN, fields(0, sn));
        }
    }

    public static Packet createActionPacket(DeviceAction action, JSONArray extras) {
        return createPacketForAction(action, extras);
    }

    public static Packet createQuitPacket() {
        return new Packet(CMD_QUIT, null);
    }

    public static Packet createHeartPacket() {
        return new Packet(CMD_HEART, null);
    }

    /** A heartbeat or its reply. */
    public static boolean isHeartPacket(Packet packet) {
        return packet != null && (packet.getCode() & ~REPLY) == CMD_HEART;
    }

    public static Packet createSmart2ProbePacket() {
        return new Packet(CMD_PROBE, null);
    }

    public static Packet createSmart2BroadcastPacket() {
        return createSmart2ProbePacket();
    }

    public static Packet createSmart4ProbePacket() {
        Packet probe = createSmart2ProbePacket();
        probe.bytes = seal(probe, "probe");
        return probe;
    }

    public static Packet createSmart4BroadcastPacket() {
        return createSmart4ProbePacket();
    }

    private static byte[] seal(Packet packet, String cmd) {
        try {
            JSONObject json = new JSONObject().put("cmd", cmd).put("msgid", packet.getId()).put("data", bytesToHex(packet.toBytes()));
            return AES.encryptEcb(json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            return packet.toBytes();
        }
    }

    public static byte[] decrypt(byte[] data) {
        return AES.decryptEcb(data);
    }

    public static byte[] ccmDescrypt(byte[] data) {
        return AES.decryptEcb(data);
    }

    public static byte[] calculateSign(byte[] content, int length) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(content, 0, length);
            return md5.digest();
        } catch (Exception e) {
            return new byte[16];
        }
    }

    /** The sign takes the last 16 bytes of the packet. */
    public static Packet signPacket(Packet packet, byte[] sign) {
        byte[] bytes = packet.bytes;
        System.arraycopy(sign, 0, bytes, bytes.length - 16, Math.min(16, sign.length));
        return packet;
    }

    public static boolean checkSocketData(byte[] head) {
        return head != null && head.length >= 6 && (head[0] & 0xFF) == HEAD && (head[1] & 0xFF) == HEAD;
    }

    /** Big-endian integer of n bytes at start. */
    public static int byteToInteger(byte[] b, int start, int n) {
        int v = 0;
        for (int i = 0; i < n; i++) {
            v = (v << 8) | (b[start + i] & 0xFF);
        }
        return v;
    }

    /** Little-endian integer, as the device writes its address in a probe reply. */
    public static int bytesToInt(byte[] b, int start, int n) {
        int v = 0;
        for (int i = n - 1; i >= 0; i--) {
            v = (v << 8) | (b[start + i] & 0xFF);
        }
        return v;
    }

    public static void extractByteData(byte[] src, byte[] dst, int start, int length) {
        System.arraycopy(src, start, dst, 0, length);
    }

    public static void copyByteData(byte[] src, byte[] dst, int dstOffset, int length) {
        System.arraycopy(src, 0, dst, dstOffset, length);
    }

    public static void clearByteBuffer(byte[] buffer) {
        Arrays.fill(buffer, (byte) 0);
    }

    public static String bytesToHex(byte[] data) {
        return bytesToHex(data, data.length);
    }

    public static String bytesToHex(byte[] data, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(String.format("%02X", data[i]));
        }
        return sb.toString();
    }

    public static String byteArrayToString(byte[] data, int length) {
        return bytesToHex(data, length);
    }

    public static String formatBytes(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X ", b));
        }
        return sb.toString().trim();
    }

    public static byte[] hexStrToBytes(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    /** A reply frame (whole frame at the start of the buffer): status byte, then the SN field. */
    public static Packet decodeToPacket2_0(byte[] buffer) {
        if (!checkSocketData(buffer)) {
            return null;
        }
        int length = byteToInteger(buffer, 4, 2);
        Packet packet = new Packet(buffer[2] & 0xFF, buffer[3] & 0xFF, Arrays.copyOfRange(buffer, 6, length));
        byte[] body = packet.body;
        int cmd = packet.cmd & ~REPLY;
        if (cmd == CMD_QUERY) {
            packet.data = body.length > 0 ? new CentralConditionInfo(body) : null;
            return packet;
        }
        if (body.length > 0) {
            packet.status = body[0];
            packet.data = body[0];
        }
        if (body.length > 1 && body[1] > 0 && body.length >= 2 + body[1]) {
            packet.snCode = new String(body, 2, body[1], StandardCharsets.US_ASCII);
        }
        return packet;
    }

    public static Packet decodeToPacket4_0(byte[] data, String cmd, int msgid) {
        return decodeToPacket2_0(data);
    }
}
