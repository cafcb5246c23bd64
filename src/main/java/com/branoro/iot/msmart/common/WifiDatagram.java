/*
 * Builds and parses datagrams made of a 40-byte header, then the payload, then a 16-byte tag. The
 * header holds two magic bytes of 90, a version, a byte with the encryption type in its low nibble
 * and the signing flag in its high one, a two-byte total length, a frame id, a device type, an
 * 8-byte timestamp, a six-byte id field, a sub type and two six-byte addresses. build sets the
 * fields, can prefix a session counter, encrypts the body with CryptoHelper or AesCipher and lays
 * out the frame. parse reverses this and checks the counter. Session state lives in the shared
 * static sessions map, keyed by session id.
 */
package com.branoro.iot.msmart.common;

import android.text.TextUtils;

import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.crypto.AesCipher;
import com.branoro.iot.msmart.crypto.CryptoHelper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class WifiDatagram {
    public static final String TAG = "MSWifiDatagram";
    /**
     * encType values: 1 selects CryptoHelper and 2 selects AesCipher in build and parse; any other
     * value passes the payload through unchanged.
     */
    public static byte typeNone = 0;
    public static byte typePlain = 1;
    public static byte typeEncrypted = 2;
    public static byte statusReady = 1;
    public static byte statusError = 0;
    /**
     * Starts at 1; because the increment is atomic, nextSequence hands out each value once, even
     * across threads.
     */
    public static AtomicInteger sequence = new AtomicInteger(1);
    /**
     * Per-session state keyed by session id; lookups for an id with no entry fall back to
     * defaults, and updates for such an id are dropped.
     */
    public static final Map<String, PacketHeader> sessions = new HashMap<>();
    /**
     * Total frame length in bytes, header and tag included; set by buildPacket, buildHeader or
     * parse.
     */
    public int length;
    public short frameId;
    public int deviceType;
    public String deviceId;
    public long token;
    public byte status;
    public byte extra;
    public byte flags = 0;
    public byte[] timestamp;
    public byte[] macAddress;
    public byte[] payload;
    public byte[] packet;
    public byte[] tag;
    public byte[] subType;
    public byte encType;
    /**
     * build stores 0 or 1 here and writes it into the high nibble of byte 3. parse keeps that
     * nibble unshifted, so a signed frame parses to 16, not 1.
     */
    public byte encFlag;
    public byte[] sessionKey;
    /**
     * Every frame starts with these two bytes, and parse rejects input that doesn't.
     */
    public byte[] magic = new byte[]{90, 90};
    public byte version = 1;
    public byte[] srcMac = new byte[6];
    public byte[] dstMac = new byte[6];

    public WifiDatagram() {
    }

    private void setEncType(byte encType) {
        this.encType = encType;
    }

    private void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    private void setFrameId(short frameId) {
        this.frameId = frameId;
    }

    private void setEncFlag(byte encFlag) {
        this.encFlag = encFlag;
    }

    private void setMacAddress(byte[] macAddress) {
        this.macAddress = macAddress;
    }

    public final void setSubType(byte[] subType) {
        this.subType = subType;
    }

    private void setStatus(byte status) {
        this.status = status;
    }

    private void setExtra(byte extra) {
        this.extra = extra;
    }

    private void setTimestamp(byte[] timestamp) {
        this.timestamp = timestamp;
    }

    private void setSessionKey(byte[] sessionKey) {
        this.sessionKey = sessionKey;
    }

    public final void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public final void setToken(long token) {
        this.token = token;
    }

    public final void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public final int getDeviceType() {
        return this.deviceType;
    }

    public final byte getVersion() {
        return this.version;
    }

    private byte getEncFlag() {
        return this.encFlag;
    }

    private byte getEncType() {
        return this.encType;
    }

    public final short getFrameId() {
        return this.frameId;
    }

    private byte[] getSubType() {
        return this.subType;
    }

    public final byte[] getMacAddress() {
        return this.macAddress;
    }

    public final byte[] getTimestamp() {
        return this.timestamp;
    }

    public final byte[] getPayload() {
        return this.payload;
    }

    /**
     * Built on the first call and cached, so later field changes don't reach the returned bytes
     * unless packet is cleared; a packet set by build or parse is returned as is.
     */
    public final byte[] getPacket() {
        if (this.packet == null || this.packet.length == 0) {
            this.packet = this.buildPacket();
        }

        return this.packet;
    }

    private int getLength() {
        return this.length;
    }

    private byte getStatus() {
        return this.status;
    }

    private byte getExtra() {
        return this.extra;
    }

    public final long getToken() {
        return this.token;
    }

    public final String getDeviceId() {
        return this.deviceId;
    }

    private byte[] getSessionKey() {
        return this.sessionKey;
    }

    /**
     * Length is 56 plus the payload length: 40 header bytes, the payload from offset 40, then 16
     * tag bytes. A 10-byte payload gives 66 bytes with the tag at offsets 50 to 65. Each call
     * writes a fresh timestamp, and macAddress and subType must be set first or the copies throw.
     */
    private byte[] buildPacket() {
        this.length = 56 + (this.payload == null ? 0 : this.payload.length);
        this.timestamp = currentTimeBytes();
        byte[] packetBytes = new byte[this.length];
        System.arraycopy(this.magic, 0, packetBytes, 0, 2);
        packetBytes[2] = this.version;
        packetBytes[3] = (byte)(this.encType | this.encFlag << 4);
        System.arraycopy(ByteUtils.shortToBytes((short)this.length), 0, packetBytes, 4, 2);
        System.arraycopy(ByteUtils.shortToBytes(this.frameId), 0, packetBytes, 6, 2);
        System.arraycopy(ByteUtils.intToBytes(this.deviceType), 0, packetBytes, 8, 4);
        System.arraycopy(this.timestamp, 0, packetBytes, 12, 8);
        System.arraycopy(this.macAddress, 0, packetBytes, 20, 6);
        System.arraycopy(this.subType, 0, packetBytes, 26, 2);
        System.arraycopy(this.srcMac, 0, packetBytes, 28, 6);
        System.arraycopy(this.dstMac, 0, packetBytes, 34, 6);
        // Byte 35, which parse reads back as extra, takes flags; it is written after the dstMac
        // copy, so it replaces that copy's last byte.
        packetBytes[35] = this.flags;
        if (this.payload != null && this.payload.length > 0) {
            System.arraycopy(this.payload, 0, packetBytes, 40, this.payload.length);
        }

        // The last 16 bytes hold the signature, left zeroed when signing is off
        this.tag = new byte[16];
        // Signs every byte before the tag area and keeps at most the first 16 bytes of the
        // signature; a shorter signature leaves the rest of the tag zero.
        if (1 == this.encFlag) {
            byte[] signature = CryptoHelper.sign(Arrays.copyOfRange(packetBytes, 0, this.length - this.tag.length));
            System.arraycopy(signature, 0, this.tag, 0, signature.length < this.tag.length ? signature.length : this.tag.length);
        }

        if (this.tag != null) {
            System.arraycopy(this.tag, 0, packetBytes, this.length - this.tag.length, this.tag.length);
        }

        this.packet = packetBytes;
        return packetBytes;
    }

    /**
     * Fills only the 40 header bytes, but sets length for the encrypted frame that build
     * assembles: 56 plus the content length plus 29, so 20 content bytes give 105. A null body
     * gives 56. The timestamp written here is the one that ends up in the frame.
     */
    private byte[] buildHeader(byte[] body) {
        this.length = 56 + (body == null ? 0 : body.length + 29);
        this.timestamp = currentTimeBytes();
        byte[] header = new byte[40];
        System.arraycopy(this.magic, 0, header, 0, 2);
        header[2] = this.version;
        header[3] = (byte)(this.encType | this.encFlag << 4);
        System.arraycopy(ByteUtils.shortToBytes((short)this.length), 0, header, 4, 2);
        System.arraycopy(ByteUtils.shortToBytes(this.frameId), 0, header, 6, 2);
        System.arraycopy(ByteUtils.intToBytes(this.deviceType), 0, header, 8, 4);
        System.arraycopy(this.timestamp, 0, header, 12, 8);
        System.arraycopy(this.macAddress, 0, header, 20, 6);
        System.arraycopy(this.subType, 0, header, 26, 2);
        System.arraycopy(this.srcMac, 0, header, 28, 6);
        System.arraycopy(this.dstMac, 0, header, 34, 6);
        header[35] = this.flags;
        return header;
    }

    /**
     * Must follow buildHeader, which sets the length that sizes the buffer; the body goes right
     * after the header, and the tag is filled as in buildPacket.
     */
    private byte[] buildBody(byte[] header, byte[] body) {
        byte[] packetBytes = new byte[this.length];
        System.arraycopy(header, 0, packetBytes, 0, header.length);
        if (body != null && body.length > 0) {
            System.arraycopy(body, 0, packetBytes, header.length, body.length);
        }

        this.tag = new byte[16];
        if (1 == this.encFlag) {
            byte[] signature = CryptoHelper.sign(Arrays.copyOfRange(packetBytes, 0, this.length - this.tag.length));
            System.arraycopy(signature, 0, this.tag, 0, signature.length < this.tag.length ? signature.length : this.tag.length);
        }

        if (this.tag != null) {
            System.arraycopy(this.tag, 0, packetBytes, this.length - this.tag.length, this.tag.length);
        }

        this.packet = packetBytes;
        return packetBytes;
    }

    public static WifiDatagram parse(byte[] data) {
        return parse(data, (byte[])null, (String)null);
    }

    /**
     * Returns null for input shorter than 46 bytes or without both magic bytes. It also returns
     * null, after logging or printing a stack trace, on a bad length, a counter gap over 100, or
     * any exception while decoding.
     */
    public static WifiDatagram parse(byte[] data, byte[] key, String sessionId) {
        WifiDatagram datagram = null;
        if (data != null && data.length >= 46 && 90 == data[0] && 90 == data[1]) {
            try {
                short rawLength;
                datagram = new WifiDatagram();
                datagram.magic = new byte[]{data[0], data[1]};
                datagram.version = data[2];
                datagram.encType = data[3];
                // The high nibble goes to encFlag unshifted and the low nibble to encType, so byte
                // 0x12 gives encFlag 16 and encType 2.
                datagram.encFlag = (byte)(datagram.encType & 240);
                datagram.encType = (byte)(datagram.encType & 15);
                rawLength = ByteUtils.bytesToShort(new byte[]{data[4], data[5]});
                // Read as unsigned, so values of 0x8000 and up stay positive; the length must be
                // at least 16 for the tag and no more than the data holds.
                datagram.length = Short.toUnsignedInt(rawLength);
                if (datagram.length < 16 || datagram.length > data.length) {
                    SdkLogger.logError(TAG, "invalid packet length = " + datagram.length);
                    return null;
                }
                datagram.frameId = ByteUtils.bytesToShort(new byte[]{data[6], data[7]});
                datagram.deviceType = ByteUtils.bytesToInt(new byte[]{data[8], data[9], data[10], data[11]});
                datagram.timestamp = Arrays.copyOfRange(data, 12, 20);
                datagram.macAddress = Arrays.copyOfRange(data, 20, 26);
                datagram.subType = new byte[]{data[26], data[27]};
                datagram.srcMac = Arrays.copyOfRange(data, 28, 34);
                datagram.status = data[34];
                datagram.extra = data[35];
                // For a version-16 frame the encrypted part runs from offset 40 to the end of data
                // minus headLen, where headLen is 40 unsigned and 56 signed. Otherwise it is
                // length - 56 bytes; a length of 100 gives 44 bytes, offsets 40 to 83.
                boolean isFrame16 = "16".equalsIgnoreCase(extractVersion(data));
                int headLen = datagram.encFlag == 0 ? 40 : 56;
                int enValLen = isFrame16 ? data.length - headLen : datagram.length - 56;
                // Keeps the copy from offset 40 inside data.
                if (enValLen < 0 || enValLen > data.length - 40) {
                    SdkLogger.logError(TAG, "invalid packet length = " + datagram.length);
                    return null;
                }
                byte[] enVal = new byte[enValLen];
                System.arraycopy(data, 40, enVal, 0, enVal.length);
                if (enVal.length > 0) {
                    if (datagram.encType == 1) {
                        datagram.payload = CryptoHelper.decryptBytes(enVal);
                    } else if (datagram.encType == 2) {
                        // For AES the first 13 bytes are the nonce and the rest is the ciphertext.
                        // The first 40 bytes of data, the key and the nonce go to
                        // AesCipher.decrypt. Fewer than 13 bytes makes the array size negative,
                        // and the catch returns null.
                        byte[] nary = new byte[13];
                        System.arraycopy(enVal, 0, nary, 0, 13);
                        SdkLogger.logInfo("testcesrt", "nonce=" + ByteUtils.bytesToHex(nary));
                        byte[] cipherData = new byte[enVal.length - 13];
                        System.arraycopy(enVal, 13, cipherData, 0, cipherData.length);
                        SdkLogger.logInfo("testcesrt", "enCodeData=" + ByteUtils.bytesToHex(cipherData));
                        byte[] mshead = new byte[40];
                        System.arraycopy(data, 0, mshead, 0, 40);
                        SdkLogger.logInfo("testcesrt", "msHeader=" + ByteUtils.bytesToHex(mshead));
                        AesCipher.init();
                        byte[] decrypted = AesCipher.decrypt(mshead, cipherData, key, nary);
                        datagram.payload = decrypted;
                    } else {
                        datagram.payload = enVal;
                    }

                    // From version 3 on the payload starts with a 2-byte session counter
                    if (datagram.version >= 3) {
                        byte[] ret = new byte[2];
                        System.arraycopy(datagram.payload, 0, ret, 0, 2);
                        short counter = ByteUtils.bytesToShort(ret);
                        int count = Short.toUnsignedInt(counter);
                        // The received counter is compared with the stored count, which is 0 for
                        // an unknown session. A stored 50 and a received 160 differ by 110, so the
                        // frame is dropped; with no session, any counter above 100 is dropped.
                        int cha = Math.abs(getSessionCount(sessionId) - count);
                        if (cha > 100) {
                            SdkLogger.logInfo(TAG, "cnt cha too large = " + count);
                            return null;
                        }

                        // The accepted counter is stored, which is a no-op without a session, and
                        // stripped, leaving the payload two bytes shorter.
                        setSessionCount(sessionId, count);
                        byte[] ynew = Arrays.copyOfRange(datagram.payload, 0, datagram.payload.length);
                        datagram.payload = new byte[ynew.length - 2];
                        System.arraycopy(ynew, 2, datagram.payload, 0, datagram.payload.length);
                    }
                } else {
                    datagram.payload = null;
                }

                // The tag is the 16 bytes that end at length, and packet keeps only the first
                // length bytes, so any data past length is dropped.
                byte[] npacket = new byte[16];
                System.arraycopy(data, datagram.length - 16, npacket, 0, 16);
                datagram.tag = npacket;
                datagram.packet = new byte[datagram.length];
                System.arraycopy(data, 0, datagram.packet, 0, datagram.length);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        return datagram;
    }

    /**
     * Eight bytes, lowest index first: millisecond, second, minute, hour, day of month, zero-based
     * month, then the last two and the first two digits of the four-digit year. Each cast keeps
     * the low 8 bits, so millisecond values above 127 come out negative.
     */
    public static byte[] currentTimeBytes() {
        byte[] bytes = new byte[8];
        Calendar calendar = Calendar.getInstance();
        String year = String.valueOf(calendar.get(Calendar.YEAR));
        bytes[7] = (byte)Integer.parseInt(year.substring(0, 2));
        bytes[6] = (byte)Integer.parseInt(year.substring(2, 4));
        bytes[5] = (byte)calendar.get(2);
        bytes[4] = (byte)calendar.get(Calendar.DATE);
        bytes[3] = (byte)calendar.get(Calendar.HOUR_OF_DAY);
        bytes[2] = (byte)calendar.get(Calendar.MINUTE);
        bytes[1] = (byte)calendar.get(Calendar.SECOND);
        bytes[0] = (byte)calendar.get(Calendar.MILLISECOND);
        return bytes;
    }

    /**
     * Adds a 4-byte prefix: the code as two bytes from ByteUtils.shortToBytes, then type, then 1
     * or 0 for flag. A 3-byte body gives 7 bytes, and body must not be null.
     */
    public static byte[] encodeHeader(byte[] body, short code, byte type, boolean flag) {
        byte[] result = new byte[body.length + 4];
        System.arraycopy(ByteUtils.shortToBytes(code), 0, result, 0, 2);
        result[2] = type;
        result[3] = (byte)(flag ? 1 : 0);
        System.arraycopy(body, 0, result, 4, body.length);
        return result;
    }

    /**
     * Returns the current value and then increments it; the first call gives 1.
     */
    public static int nextSequence() {
        return sequence.getAndIncrement();
    }

    /**
     * Returns null when deviceId is empty or any step throws, for example when deviceId isn't a
     * decimal long. Without data the frame has no payload. encType 2 assembles and signs the frame
     * in this method and returns early; every other type ends in buildPacket.
     */
    public static WifiDatagram build(byte[] data, short frameId, int deviceType, String deviceId, String extraId, boolean signed, int encType, int version, byte[] key, byte[] nonce, String sessionId) {
        if (TextUtils.isEmpty(deviceId)) {
            SdkLogger.logError(TAG, "deviceid is null");
            return null;
        } else {
            try {
                WifiDatagram datagram = new WifiDatagram();
                datagram.setEncType((byte)encType);
                datagram.version = (byte) version;
                SdkLogger.logDebug("version", "version" + version);
                datagram.setEncFlag((byte)(signed ? 1 : 0));
                datagram.setFrameId(frameId);
                datagram.setDeviceType(deviceType);
                // The id is converted to bytes through ByteUtils; at most the first six become the
                // id field in the header, and the rest are dropped.
                byte[] idBytes = ByteUtils.hexToBytes(ByteUtils.bytesToHex(ByteUtils.longToBytes(Long.parseLong(deviceId))));
                byte[] mac = new byte[6];
                System.arraycopy(idBytes, 0, mac, 0, idBytes.length < mac.length ? idBytes.length : mac.length);
                datagram.setMacAddress(mac);
                datagram.setSubType(new byte[2]);
                PacketHeader session;
                byte[] head;
                if (data != null && data.length > 0) {
                    byte[] content;
                    if (version >= 3) {
                        // Prefix the body with the 2-byte session counter
                        content = new byte[data.length + 2];
                        session = sessions.get(sessionId);
                        // The counter comes from the session's code, or 1 when sessionId has no
                        // entry.
                        short val = session == null ? 1 : session.getCode();
                        byte[] cnt = ByteUtils.shortToBytes(val);
                        System.arraycopy(cnt, 0, content, 0, 2);
                        System.arraycopy(data, 0, content, 2, data.length);
                    } else {
                        content = Arrays.copyOfRange(data, 0, data.length);
                    }

                    if (datagram.encType == 1) {
                        datagram.payload = CryptoHelper.encryptBytes(content);
                    } else if (datagram.encType == 2) {
                        // The header is built before encrypting because the cipher takes it
                        // together with the content, key and nonce; buildHeader also sets length
                        // to the content length plus 85.
                        head = datagram.buildHeader(content);
                        AesCipher.init();
                        byte[] ynew = AesCipher.encrypt(head, content, key, nonce);
                        // The payload is the nonce followed by the cipher output; nonce must be
                        // non-null because its length sizes the payload.
                        datagram.payload = new byte[nonce.length + ynew.length];
                        System.arraycopy(nonce, 0, datagram.payload, 0, nonce.length);
                        System.arraycopy(ynew, 0, datagram.payload, nonce.length, ynew.length);
                        byte[] yall = datagram.payload;
                        // The frame buffer is sized by the length from buildHeader, the header and
                        // payload are copied in, and signing then works as in buildBody.
                        content = new byte[datagram.length];
                        System.arraycopy(head, 0, content, 0, head.length);
                        if (yall != null && yall.length > 0) {
                            System.arraycopy(yall, 0, content, head.length, yall.length);
                        }

                        datagram.tag = new byte[16];
                        if (1 == datagram.encFlag) {
                            byte[] sha = CryptoHelper.sign(Arrays.copyOfRange(content, 0, datagram.length - datagram.tag.length));
                            System.arraycopy(sha, 0, datagram.tag, 0, sha.length < datagram.tag.length ? sha.length : datagram.tag.length);
                        }

                        if (datagram.tag != null) {
                            System.arraycopy(datagram.tag, 0, content, datagram.length - datagram.tag.length, datagram.tag.length);
                        }

                        datagram.packet = content;
                        // Returns before buildPacket, which would recompute length and rebuild the
                        // frame from the payload.
                        return datagram;
                    } else {
                        datagram.payload = content;
                    }
                }

                // For types other than 2 the frame is built here; null or empty data leaves a
                // 56-byte frame.
                datagram.buildPacket();
                return datagram;
            } catch (Exception e) {
                SdkLogger.logError(TAG, e.getMessage());
                e.printStackTrace();
                return null;
            }
        }
    }

    public static WifiDatagram build(byte[] data, short frameId, int deviceType, String deviceId, boolean signed, int encType, int version, byte[] key, byte[] nonce, String sessionId) {
        // Same as the full build with extraId set to null.
        return build(data, frameId, deviceType, deviceId, (String)null, signed, encType, version, key, nonce, sessionId);
    }

    public static WifiDatagram build(byte[] data, short frameId, int deviceType, String deviceId, boolean signed, boolean encrypt) {
        // encrypt selects encType 1, otherwise 0. Version 1 adds no session counter, and no key,
        // nonce or session id is passed.
        return build(data, frameId, deviceType, deviceId, signed, encrypt ? 1 : 0, 1, (byte[])null, (byte[])null, (String)null);
    }

    /**
     * Returns a copy with 16 zero bytes appended only when data has at least four bytes, a zero
     * high nibble in byte 3 and version text "16"; otherwise returns data itself. extractVersion
     * needs 80 bytes, so shorter arrays always come back unchanged.
     */
    public static byte[] padPayload(byte[] data) {
        if (data != null && data.length >= 4 && (byte)(data[3] & 240) == 0) {
            String ver = extractVersion(data);
            if (!TextUtils.isEmpty(ver) && "16".equalsIgnoreCase(ver)) {
                // Unsigned version-16 frames get 16 zero bytes appended
                byte[] ret = new byte[data.length + 16];
                System.arraycopy(data, 0, ret, 0, data.length);
                byte[] vr16 = new byte[16];
                System.arraycopy(vr16, 0, ret, data.length, vr16.length);
                return ret;
            } else {
                return data;
            }
        } else {
            return data;
        }
    }

    /**
     * No-op when sessionId has no entry.
     */
    public static void setSessionCount(String sessionId, int count) {
        PacketHeader session = sessions.get(sessionId);
        if (session == null) {
            return;
        }
        session.setCode(count);
    }

    /**
     * Reads getLength from the entry, or 0 for an unknown id; parse uses this as the baseline for
     * its counter check.
     */
    public static int getSessionCount(String sessionId) {
        PacketHeader session = sessions.get(sessionId);
        return session == null ? 0 : session.getLength();
    }

    /**
     * Returns the entry's code, or 1 for an unknown id, the same default build uses for the
     * counter.
     */
    public static short getSessionType(String sessionId) {
        PacketHeader session = sessions.get(sessionId);
        return session == null ? 1 : session.getCode();
    }

    public static boolean isDeviceCode68(short x) {
        return x == 68;
    }

    /**
     * Decodes bytes 48 to 79 as text in the platform default charset and returns the characters at
     * index 4 and 5. Returns null when data is shorter than 80 bytes or the text is shorter than
     * six characters.
     */
    public static String extractVersion(byte[] data) {
        String result = null;
        if (data != null && data.length >= 80) {
            byte[] region = Arrays.copyOfRange(data, 48, 80);
            String text = new String(region);
            if (text.length() >= 6) {
                result = text.substring(4, 6);
            }
        }

        return result;
    }
}
