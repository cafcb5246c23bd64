/*
 * Implements protocol version 1 framing on top of MSBle0Device. encryptPacket AES-encrypts
 * payloads and wraps them in a frame; onReceiveData appends incoming notifications to the shared
 * receiveBuffer, and analysisReadBuffer parses it. The parser consumes from the front through
 * consumeReadBuffer, drops a single byte to resynchronise on a bad header, length, stale id or
 * checksum, and recurses until no complete frame remains. Notifications on the data UUID skip the
 * framing and are decrypted whole.
 */
package com.branoro.iot.msmart.devices;

import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.crypto.AesCipher;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.net.DeviceSocket;

import java.util.Arrays;

/**
 * Frames arrive in pieces over GATT notifications, so they are collected in receiveBuffer and parsed once
 * a whole frame is present.
 */
public class MSBle2Device extends MSBle0Device {
    /**
     * Size of receiveBuffer and the limit on how much onReceiveData will accumulate.
     */
    public static int readBufferSize = 65535;

    public MSBle2Device(String mac) {
        super(mac);
        this.receiveBuffer = new byte[readBufferSize];
    }

    /**
     * Drops the first bytesToConsume bytes and shifts the rest to the front; consuming packetIndex or
     * more empties the buffer.
     */
    private void consumeReadBuffer(int bytesToConsume) {
        // Example: packetIndex 10, consume 4 keeps bytes 4–9 at positions 0–5 and sets packetIndex
        // to 6.
        if (bytesToConsume < this.packetIndex) {
            byte[] keep = Arrays.copyOfRange(receiveBuffer, bytesToConsume, this.packetIndex);
            Arrays.fill(receiveBuffer, (byte) 0);
            System.arraycopy(keep, 0, receiveBuffer, 0, keep.length);
            this.packetIndex = keep.length;
        } else {
            Arrays.fill(receiveBuffer, (byte) 0);
            this.packetIndex = 0;
        }
    }

    // Frame layout: AA 55 | length (2) | msgId | type | body | checksum (2)
    private synchronized void analysisReadBuffer(String uuid) {
        if (this.packetIndex <= 0) {
            SdkLogger.logDebug(this.logTag, "analysisReadBuffer packetIndex:" + this.packetIndex);

        } else if (receiveBuffer[0] != -86 || (this.packetIndex > 1 && receiveBuffer[1] != 85)) {
            // Not on a frame start: drop one byte and rescan.
            consumeReadBuffer(1);
            analysisReadBuffer(uuid);

        } else if (this.packetIndex < 6) {
            // incomplete header, wait for more data
        } else {

            // The length counts from offset 2 to the end of the body, so a whole frame is this
            // value plus 2 bytes.
            int frameBodySize = 65535 & ByteUtils.bytesToShort(new byte[]{this.receiveBuffer[2], this.receiveBuffer[3]});
            int msgId = 255 & this.receiveBuffer[4];
            byte command = this.receiveBuffer[5];
            SdkLogger.logInfo(this.logTag, "analysisReadBuffer msgId:" + msgId + " sendFlag:" + this.sendFlag + " type:" + command);

            if (frameBodySize < 6 || frameBodySize + 2 > this.receiveBuffer.length) {
                // length field cannot describe a frame that fits the layout and the buffer
                consumeReadBuffer(1);
                analysisReadBuffer(uuid);
            } else if (this.packetIndex < frameBodySize + 2) {
                // incomplete frame, wait for more data
            } else if (((this.sendFlag - msgId) & 0xFF) < 0x80 && command != 13 && uuid.equalsIgnoreCase(getCommandNotifyUuid())) {
                // Compared modulo 256, an id up to 127 ahead of sendFlag is accepted: with
                // sendFlag 5, id 6 gives 255 and passes, while ids 5 or 250 give 0 and 11 and are
                // skipped.
                consumeReadBuffer(1);
                analysisReadBuffer(uuid);

            } else {

                // sequenceNumber follows the received id so the next outgoing message continues
                // from it.
                if (command != 13 && uuid.equalsIgnoreCase(getCommandNotifyUuid())) {
                    this.sendFlag = msgId;
                    this.sequenceNumber = (byte) msgId;
                }

                // Same length field, which is also where the checksum starts: for length 22 the
                // checksum covers bytes 2–21 and sits at 22 and 23.
                int checksumOffset = 65535 & ByteUtils.bytesToShort(new byte[]{this.receiveBuffer[2], this.receiveBuffer[3]});
                byte[] dataToCheck = new byte[checksumOffset - 2];
                System.arraycopy(this.receiveBuffer, 2, dataToCheck, 0, dataToCheck.length);
                byte[] calculatedChecksum = DeviceSocket.calculateCrc16(dataToCheck);
                boolean isChecksumValid = calculatedChecksum[0] == this.receiveBuffer[checksumOffset] && calculatedChecksum[1] == this.receiveBuffer[checksumOffset + 1];

                if (isChecksumValid) {
                    SdkLogger.logInfo(this.logTag, "解析成功" + msgId + " sendFlag:" + this.sendFlag + " type:" + command);
                    // The frame starts at index 0, so decryptBody can read the length from the
                    // buffer directly.
                    byte[] decryptedPayload = decryptBody(getKey(), this.receiveBuffer);

                    if (getCommandNotifyUuid().equalsIgnoreCase(uuid)) {
                        if (command == 1) {
                            analysisKeyExchange(decryptedPayload);
                        } else {
                            notifyResponse(command, decryptedPayload);
                        }
                    } else if (getPushNotifyUuid().equalsIgnoreCase(uuid)) {
                        this.isSetTCCCD = true;
                        notifyPushData(command, decryptedPayload);
                    } else if (getStatusNotifyUuid().equalsIgnoreCase(uuid)) {
                        this.isSetSCCCD = true;
                        notifyStatusChange(command, decryptedPayload);
                    }

                    // Only a valid frame is consumed whole; a bad checksum costs one byte so a
                    // real frame start inside it is not lost.
                    consumeReadBuffer(frameBodySize + 2);

                } else {
                    consumeReadBuffer(1);
                }

                analysisReadBuffer(uuid);
            }
        }
    }

    /**
     * Body size is the length field minus 6, e.g. 22 gives 16 bytes from offset 6; a null key
     * copies them as is, and a frame with no body gives null.
     */
    public static byte[] decryptBody(byte[] sessionKey, byte[] originalData) {
        byte[] decryptedBody = null;
        if (originalData == null || originalData.length < 6) {
            return null;
        }
        int payloadSize = (65535 & ByteUtils.bytesToShort(new byte[]{originalData[2], originalData[3]})) - 6;
        if (payloadSize > 0 && payloadSize <= originalData.length - 6) {
            if (sessionKey == null) {
                decryptedBody = new byte[payloadSize];
                System.arraycopy(originalData, 6, decryptedBody, 0, payloadSize);
            } else {
                byte[] encryptedPayload = new byte[payloadSize];
                System.arraycopy(originalData, 6, encryptedPayload, 0, encryptedPayload.length);
                decryptedBody = AesCipher.decryptBytes(encryptedPayload, sessionKey, (byte[]) null);
            }
        }
        return decryptedBody;
    }

    /**
     * Applies the parser's checksum rule to one packet, returning false when the length field
     * points past its end.
     */
    public static boolean verifyChecksum(byte[] packet) {
        if (packet == null || packet.length < 4) {
            return false;
        }
        int totalLength = 65535 & ByteUtils.bytesToShort(new byte[]{packet[2], packet[3]});
        if (totalLength < 2 || totalLength + 2 > packet.length) {
            return false;
        }
        byte[] dataSegment = new byte[totalLength - 2];
        System.arraycopy(packet, 2, dataSegment, 0, dataSegment.length);
        byte[] calculatedChecksum = DeviceSocket.calculateCrc16(dataSegment);
        return calculatedChecksum[0] == packet[totalLength] && calculatedChecksum[1] == packet[totalLength + 1];
    }

    /**
     * The data UUID carries a whole encrypted message per notification; other UUIDs carry frame
     * pieces that are buffered and parsed.
     */
    @Override
    public final synchronized void onReceiveData(String uuid, byte[] data) {
        if (data != null && data.length != 0) {
            if (getDataNotifyUuid().equalsIgnoreCase(uuid)) {
                this.cccdEnabled = true;
                byte[] mBodyDecode = AesCipher.decryptBytes(data, getKey(), (byte[]) null);
                // A decrypted first byte of 7 is a result whose second byte is 0 for success or
                // else the error code, after which the connection is released.
                if (mBodyDecode != null && mBodyDecode[0] == 7) {
                    SdkLogger.logDebug("onOTARestart", ((int) mBodyDecode[1]) + " onOTARestart bodyDecode[1]");
                    if (mBodyDecode[1] == 0) {
                        notifyCommandComplete();
                    } else {
                        notifyCommandError(new MSErrorMessage(mBodyDecode[1], "restart fail"));
                    }
                    release();
                } else if (mBodyDecode != null) {
                    notifyListenersByData(mBodyDecode);
                }
            } else {
                int length = data.length;
                // A chunk is appended only if the total stays below capacity; otherwise it is not
                // stored, yet parsing still runs on what is already buffered.
                if (this.packetIndex + length < readBufferSize) {
                    System.arraycopy(data, 0, this.receiveBuffer, this.packetIndex, length);
                    this.packetIndex += length;
                }
                SdkLogger.logDebug(this.logTag, "packetIndex:" + this.packetIndex + "len==" + length);
                analysisReadBuffer(uuid);
            }
        }
    }

    /**
     * Example: a 16-byte encrypted payload gives a 24-byte frame with length field 22; a null
     * payload gives an 8-byte frame with length 6.
     */
    @Override
    public final byte[] encryptPacket(byte[] sessionKey, byte commandType, byte[] payload) {
        byte[] encryptedPayload = null;
        if (payload != null) {
            encryptedPayload = AesCipher.encryptBytes(payload, sessionKey, (byte[]) null);
        }

        int headerAndPayloadLength = 6;
        int payloadLength = encryptedPayload != null ? encryptedPayload.length : 0;
        int footerOffset = 2;
        byte[] packet = new byte[headerAndPayloadLength + payloadLength + footerOffset];
        packet[0] = -86;
        packet[1] = 85;

        byte[] lengthBytes = ByteUtils.shortToBytes((short) (packet.length - 2));
        packet[2] = lengthBytes[0];
        packet[3] = lengthBytes[1];
        packet[4] = nextSequence();
        packet[5] = commandType;

        if (encryptedPayload != null) {
            System.arraycopy(encryptedPayload, 0, packet, 6, encryptedPayload.length);
        }

        // Covers bytes 2 up to the checksum, the same range analysisReadBuffer and verifyChecksum
        // check.
        byte[] checksumCalculationBuffer = new byte[packet.length - 4];
        System.arraycopy(packet, 2, checksumCalculationBuffer, 0, checksumCalculationBuffer.length);
        byte[] checksumBytes = DeviceSocket.calculateCrc16(checksumCalculationBuffer);
        packet[packet.length - 2] = checksumBytes[0];
        packet[packet.length - 1] = checksumBytes[1];
        return packet;
    }

    /**
     * The first argument is used as the AES key and the second as the plaintext.
     */
    @Override
    public final byte[] encrypt(byte[] data, byte[] dataToEncrypt) {
        return AesCipher.encryptBytes(dataToEncrypt, data, (byte[]) null);
    }

    @Override
    public final int getProtocolVersion() {
        return 1;
    }
}
