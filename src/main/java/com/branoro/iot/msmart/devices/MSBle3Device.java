/*
 * Speaks a framed, AES-protected Bluetooth LE protocol: each frame is AA 55, a two-byte length, a
 * message id, a tag, a body and a CRC16. encryptPacket builds outgoing frames with a two-byte
 * counter inside the body. onReceiveData adds incoming notifications to receiveBuffer, and
 * analysisReadBuffer resyncs, checks, decodes and routes them by characteristic UUID.
 * startKeyExchange sends certificates and a random value. analysisKeyExchange then checks the
 * device's certificate chain and MAC, derives a 16-byte key over ECDH and answers with its own
 * MAC. Only after the device's 0x02 confirmation does getKey hand that key out, so frames are read
 * unencrypted until then, and sequence, RECEIVER_CNT, key and the exchange fields are state shared
 * across these calls.
 */
package com.branoro.iot.msmart.devices;

import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.ble.ErrorCodes;
import com.branoro.iot.msmart.cert.CertVerifyManager;
import com.branoro.iot.msmart.cert.CertificateUtil;
import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.crypto.AesCipher;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.net.DeviceSocket;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.UUID;

public class MSBle3Device extends BleDevice {

    /**
     * Sizes receiveBuffer and is the bound both encryptPacket's counter test and
     * analysisReadBuffer's frame-length test compare against.
     */
    public static int MAX_BUFFER_SIZE = 65535;

    /**
     * Outgoing counter, advanced once per encryptPacket call before use, so the first packet
     * carries 1; its value is cast to short and written as the two bytes ahead of each payload.
     */
    public int sequence = 0;
    /**
     * Last counter accepted by decodeReceivedPacket; sendCert sets it back to 0 so a fresh
     * exchange starts its window there.
     */
    public int RECEIVER_CNT = 0;

    public MSBle3Device(String deviceId) {
        super(deviceId);
        this.receiveBuffer = new byte[MAX_BUFFER_SIZE];
    }

    /**
     * Advances sequence by the same rule encryptPacket applies inline and returns the new value.
     */
    private short reset() {
        if (sequence + 1 >= MAX_BUFFER_SIZE) {
            sequence = 1;
        } else {
            sequence = (short) (sequence + 1);
        }
        return (short) sequence;
    }


    /**
     * The notify UUIDs returned by these getters are the same literals analysisReadBuffer compares
     * against to route frames, so a change here must be made there too.
     */
    @Override
    public final String getCommandWriteUuid() {
        return "0000FF31-0000-1000-8000-00805F9B34FB";
    }

    @Override
    public final String getCommandNotifyUuid() {
        return "0000FF32-0000-1000-8000-00805F9B34FB";
    }

    @Override
    public final String getPushServiceUuid() {
        return "0000FD24-0000-1000-8000-00805F9B34FB";
    }

    @Override
    public final String getPushWriteUuid() {
        return "0000FF33-0000-1000-8000-00805F9B34FB";
    }

    @Override
    public final String getPushNotifyUuid() {
        return "0000FF34-0000-1000-8000-00805F9B34FB";
    }

    @Override
    public final String getStatusServiceUuid() {
        return "0000FD24-0000-1000-8000-00805F9B34FB";
    }

    @Override
    public final String getStatusWriteUuid() {
        return "0000FF35-0000-1000-8000-00805F9B34FB";
    }

    @Override
    public final String getStatusNotifyUuid() {
        return "0000FF36-0000-1000-8000-00805F9B34FB";
    }

    @Override
    public final int getProtocolVersion() {
        return 2;
    }

    @Override
    public final String getCommandServiceUuid() {
        return "0000FD24-0000-1000-8000-00805F9B34FB";
    }

    /**
     * These delegate to the superclass but are final; onReceiveData treats notifications on
     * super.getDataNotifyUuid() as self-contained encrypted messages rather than frames.
     */
    @Override
    public final String getDataServiceUuid() {
        return super.getDataServiceUuid();
    }

    @Override
    public final String getDataWriteUuid() {
        return super.getDataWriteUuid();
    }

    @Override
    public final String getDataNotifyUuid() {
        return super.getDataNotifyUuid();
    }

    /**
     * Output is the 13-byte nonce in clear followed by the cipher output, with no associated data;
     * decryptBody and the data-channel branch of onReceiveData read exactly this layout.
     */
    @Override
    public final byte[] encrypt(byte[] random, byte[] data) {
        // A fresh random nonce for each message; it travels in front of the ciphertext so the
        // receiver can decrypt.
        byte[] clientCounter = new byte[13];
        new SecureRandom().nextBytes(clientCounter);
        byte[] encrypt = null;
        if (data != null) {
            AesCipher.init();
            encrypt = AesCipher.encrypt(null, data, random, clientCounter);
        }
        byte[] extra = new byte[13 + encrypt.length];
        System.arraycopy(clientCounter, 0, extra, 0, 13);
        System.arraycopy(encrypt, 0, extra, 13, encrypt.length);
        return extra;
    }

    /**
     * The length field counts the whole frame except the two CRC bytes: 8 covers the six header
     * bytes plus the two counter bytes, and 13 + 16 the nonce plus 16 bytes of cipher growth.
     * Example: a 4-byte payload with a key gives dataLen 41 and a 43-byte packet: 6 header, 13
     * nonce, 22 cipher bytes (6 input + 16), 2 CRC.
     */
    @Override
    public final byte[] encryptPacket(byte[] key, byte tag, byte[] payload) {
        int dataLen = 0;
        if (payload != null) {
            dataLen = payload.length;
            if (key != null) {
                dataLen += 13 + 16;
            }
        }
        dataLen += 8;
        // 帧头 0xAA 0x55，随后为长度、消息序号、类型
        byte[] packet = new byte[dataLen + 2];
        packet[0] = -86;
        packet[1] = 85;
        byte[] len = ByteUtils.shortToBytes((short) dataLen);
        packet[2] = len[0];
        packet[3] = len[1];
        packet[4] = nextSequence();
        packet[5] = tag;
        // The finished header goes to the cipher with the body; decodeReceivedPacket passes the
        // received header the same way, so length, id and tag must be final before this copy.
        byte[] staticMessage = new byte[6];
        System.arraycopy(packet, 0, staticMessage, 0, staticMessage.length);
        // The counter advances before it is written, so two packets never carry the same value
        // until it wraps.
        if (sequence + 1 >= MAX_BUFFER_SIZE) {
            sequence = 1;
        } else {
            sequence = (short) (sequence + 1);
        }
        byte[] temp = ByteUtils.shortToBytes((short) sequence);
        // The two counter bytes go first; decodeReceivedPacket strips them after decryption and
        // checks them against its window.
        byte[] payloadAndSequence = new byte[payload.length + 2];
        System.arraycopy(temp, 0, payloadAndSequence, 0, 2);
        System.arraycopy(payload, 0, payloadAndSequence, 2, payload.length);
        byte[] encryptPayloadAndSequence = payloadAndSequence;
        if (key != null) {
            byte[] clientCounter = new byte[13];
            new SecureRandom().nextBytes(clientCounter);
            AesCipher.init();
            byte[] encrypt = AesCipher.encrypt(staticMessage, payloadAndSequence, key, clientCounter);
            // On cipher failure the header-only packet is returned, with body and CRC bytes left
            // zero.
            if (encrypt == null) {
                return packet;
            }
            encryptPayloadAndSequence = new byte[13 + encrypt.length];
            System.arraycopy(clientCounter, 0, encryptPayloadAndSequence, 0, 13);
            System.arraycopy(encrypt, 0, encryptPayloadAndSequence, 13, encrypt.length);
        }
        System.arraycopy(encryptPayloadAndSequence, 0, packet, 6, encryptPayloadAndSequence.length);
        // The CRC covers the length field through the end of the body, skipping AA 55; with
        // dataLen 41 that is bytes 2..40, and the result fills bytes 41 and 42.
        byte[] checksumData = new byte[dataLen - 2];
        System.arraycopy(packet, 2, checksumData, 0, checksumData.length);
        byte[] checksum = DeviceSocket.calculateCrc16(checksumData);
        packet[packet.length - 2] = checksum[0];
        packet[packet.length - 1] = checksum[1];
        return packet;
    }

    @Override
    public final void startKeyExchange() {
        // The center certificate goes into sendCert's second slot, which is written first in the
        // outgoing message.
        sendCert(CertVerifyManager.getInstance().getUserCert(), CertVerifyManager.getInstance().getCenterCert());
    }


    @Override
    public final void onReceiveData(String uuid, byte[] data) {
        // Empty notifications are ignored on every channel.
        if (data == null || data.length == 0) {
            return;
        }
        if (super.getDataNotifyUuid().equalsIgnoreCase(uuid)) {
            // Notifications on the data channel are decrypted one by one and never touch
            // receiveBuffer or packetIndex.
            cccdEnabled = true;
            // getKey returns null until the exchange is confirmed, so this decrypt only has a key
            // after that point.
            byte[] key = getKey();
            if (data.length < 13) {
                return;
            }
            byte[] clientCounter = new byte[13];
            System.arraycopy(data, 0, clientCounter, 0, 13);
            byte[] encryptedBody = new byte[data.length - 13];
            System.arraycopy(data, 13, encryptedBody, 0, encryptedBody.length);
            AesCipher.init();
            byte[] bodyDecode = AesCipher.decrypt(null, encryptedBody, key, clientCounter);
            if (bodyDecode == null || bodyDecode.length == 0) {
                return;
            }
            // First byte 7 is a restart result: second byte 0 completes the pending command, any
            // other value is passed on as the error code, and the device is released either way.
            if (bodyDecode[0] == 7 && bodyDecode.length > 1) {
                SdkLogger.logDebug("onOTARestart", bodyDecode[1] + " onOTARestart bodyDecode[1]");
                if (bodyDecode[1] == 0) {
                    notifyCommandComplete();
                } else {
                    notifyCommandError(new MSErrorMessage(bodyDecode[1], "restart fail"));
                }
                release();
            } else if (bodyDecode != null) {
                notifyListenersByData(bodyDecode);
            }
            return;
        }

        int olen = data.length;
        // A chunk that would reach the buffer end is dropped whole, but parsing still runs on what
        // is already buffered.
        if (packetIndex + olen < MAX_BUFFER_SIZE) {
            System.arraycopy(data, 0, receiveBuffer, packetIndex, olen);
            packetIndex += olen;
        }
        SdkLogger.logDebug(logTag, "packetIndex:" + packetIndex + "len==" + olen);
        analysisReadBuffer(uuid);
    }

    /**
     * Drops the first index bytes and moves the rest to the front; with packetIndex 10 and index
     * 4, six bytes remain. The zero fill stops stale bytes past packetIndex from matching 0x55
     * when the header scan looks one byte ahead.
     */
    private void trimReadBuffer(int index) {
        if (index < packetIndex) {
            byte[] temp = Arrays.copyOfRange(receiveBuffer, index, packetIndex);
            Arrays.fill(receiveBuffer, (byte) 0);
            System.arraycopy(temp, 0, receiveBuffer, 0, temp.length);
            packetIndex = temp.length;
        } else {
            Arrays.fill(receiveBuffer, (byte) 0);
            packetIndex = 0;
        }
    }

    /**
     * Each path ends by trimming and calling itself again, so one notification can yield several
     * frames; it returns only when the buffer is empty or holds an incomplete frame. synchronized
     * keeps two calls from trimming the shared buffer at once.
     */
    private synchronized void analysisReadBuffer(String uuid) {
        if (packetIndex <= 0) {
            SdkLogger.logDebug(logTag, "analysisReadBuffer packetIndex:" + packetIndex);
            return;
        }
        // To resync, the bytes before the first AA 55 are dropped in one step, so a long run of
        // noise does not make a deep call chain.
        int start = 0;
        // If no AA 55 is found, start reaches packetIndex and the trim below empties the buffer.
        while (start < packetIndex && (receiveBuffer[start] != (byte) 0xAA || receiveBuffer[start + 1] != (byte) 0x55)) {
            start++;
        }
        if (start > 0) {
            trimReadBuffer(start);
        }
        // A partial header stays buffered until the next notification completes it.
        if (packetIndex < 6) {
            return;
        }
        int bodyLen = ByteUtils.bytesToShort(new byte[]{receiveBuffer[2], receiveBuffer[3]}) & 0xFFFF;
        // Read unsigned for the replay test below. With last id 250, id 3 gives (250 - 3) & 0xFF =
        // 247, not below 0x80, so it passes as newer; id 200 gives 50 and is dropped.
        int msgid = receiveBuffer[4] & 0xFF;
        byte tag = receiveBuffer[5];
        SdkLogger.logInfo(logTag, "analysisReadBuffer msgId:" + msgid + " sendFlag:" + sendFlag + " type:" + tag);
        // A length below the 6-byte header, or one whose frame cannot fit in the buffer, cannot be
        // a real frame, so it counts as a false sync.
        if (bodyLen < 6 || bodyLen + 2 >= MAX_BUFFER_SIZE) {
            trimReadBuffer(1);
            analysisReadBuffer(uuid);
            return;
        }
        // The frame is bodyLen bytes plus the two CRC bytes; until all are buffered, parsing
        // waits.
        if (packetIndex < bodyLen + 2) {
            return;
        }
        // On the command channel, a message id that is not above the last accepted one is treated
        // as a replay and dropped one byte at a time, except for tag 0x0D. Ids are compared on the
        // 0..255 circle, so a frame after the wrap to 0 is above 255.
        if (((sendFlag - msgid) & 0xFF) < 0x80 && tag != 0x0D && uuid.equalsIgnoreCase("0000FF32-0000-1000-8000-00805F9B34FB")) {
            trimReadBuffer(1);
            analysisReadBuffer(uuid);
            return;
        }
        //验证
        byte[] checksumPreData = new byte[bodyLen - 2];
        System.arraycopy(receiveBuffer, 2, checksumPreData, 0, checksumPreData.length);
        byte[] checksum = DeviceSocket.calculateCrc16(checksumPreData);
        if (checksum[0] != receiveBuffer[bodyLen] || checksum[1] != receiveBuffer[bodyLen + 1]) {
            trimReadBuffer(1);
            analysisReadBuffer(uuid);
            return;
        }
        // The last id is recorded only after the CRC passes, so a damaged frame cannot move the
        // replay mark.
        if (tag != 0x0D && uuid.equalsIgnoreCase("0000FF32-0000-1000-8000-00805F9B34FB")) {//更新mRecMsgID
            sendFlag = msgid;
            sequenceNumber = (byte) msgid;
        }
        SdkLogger.logInfo(logTag, "解析成功" + msgid + " sendFlag:" + sendFlag + " type:" + tag);
        // Key exchange frames arrive while getKey still returns null, so their bodies are taken
        // unencrypted by decodeReceivedPacket.
        byte[] key = getKey();
        byte[] bodyDecode = decodeReceivedPacket(key, receiveBuffer);
        // Short bodies, cipher failures and counters outside the window all drop one byte and
        // rescan instead of the whole frame.
        if (bodyDecode == null) {
            SdkLogger.logInfo(logTag, "丢弃数据");
            trimReadBuffer(1);
            analysisReadBuffer(uuid);
            return;
        }
        if ("0000FF32-0000-1000-8000-00805F9B34FB".equalsIgnoreCase(uuid)) {
            if (tag == 0x10) {
                byte[] head = new byte[6];
                System.arraycopy(receiveBuffer, 0, head, 0, head.length);
                byte[] userPrivateKey = CertVerifyManager.getInstance().getUserPrivateKey();
                byte[] root = CertVerifyManager.getInstance().getRootCert();
                // Without a stored private key and root certificate the exchange reply is ignored
                // and no failure is reported.
                if (userPrivateKey.length != 0 && root.length != 0) {
                    analysisKeyExchange(bodyDecode, userPrivateKey, root);
                }
            } else {
                notifyResponse(tag, bodyDecode);
            }
        } else if ("0000FF34-0000-1000-8000-00805F9B34FB".equalsIgnoreCase(uuid)) {
            // A push frame arriving is taken as proof its notifications are on; the status branch
            // does the same for its own flag.
            isSetTCCCD = true;
            notifyPushData(tag, bodyDecode);
        } else if ("0000FF36-0000-1000-8000-00805F9B34FB".equalsIgnoreCase(uuid)) {
            isSetSCCCD = true;
            notifyStatusChange(tag, bodyDecode);
        }
        // Removes the whole consumed frame, header through CRC, and parses whatever follows it.
        trimReadBuffer(2 + bodyLen);
        analysisReadBuffer(uuid);
    }

    /**
     * Type 0x01 carries: status at byte 2, a two-byte module cert length and cert, a two-byte
     * device cert length and cert, a one-byte nonce length and nonce, then a one-byte MAC length
     * and MAC. Type 0x02 confirms the key; any other first byte is ignored.
     */
    private void analysisKeyExchange(byte[] data, byte[] privateKey, byte[] root) {
        if (privateKey.length == 0 || root.length == 0) {
            return;
        }
        if (data.length == 0) {
            return;
        }
        SdkLogger.logInfo(logTag, "analysisKeyExchange " + ByteUtils.bytesToHex(data));
        // 0x01: 模组证书、设备证书与随机数；0x02: 密钥校验结果
        if (data[0] == 0x01) {
            if (data.length < 3) {
                notifyInvalidKeyExchangeData();
                return;
            }
            if (data[2] == (byte) 0) {
                if (data.length < 5) {
                    notifyInvalidKeyExchangeData();
                    return;
                }
                int moduleCertLen = ByteUtils.bytesToShort(new byte[]{data[3], data[4]}) & 0xFFFF;
                // Each range test also covers the length byte or bytes that follow the field, so
                // the next read stays in bounds. Example: a 300-byte module cert puts the device
                // cert length at 305..306.
                if (!hasRange(data, 5, moduleCertLen + 2)) {
                    notifyInvalidKeyExchangeData();
                    return;
                }
                byte[] moduleCert = new byte[moduleCertLen];
                System.arraycopy(data, 5, moduleCert, 0, moduleCertLen);
                int deviceStartIndex = 5 + moduleCertLen;
                int deviceCertLen = ByteUtils.bytesToShort(new byte[]{data[deviceStartIndex], data[deviceStartIndex + 1]}) & 0xFFFF;
                if (!hasRange(data, deviceStartIndex + 2, deviceCertLen + 1)) {
                    notifyInvalidKeyExchangeData();
                    return;
                }
                byte[] deviceCert = new byte[deviceCertLen];
                System.arraycopy(data, 5 + moduleCertLen + 2, deviceCert, 0, deviceCertLen);
                int nalsStartIndex = 5 + moduleCertLen + 2 + deviceCertLen;
                // A byte length is signed, so values above 127 read negative and are rejected by
                // the check below.
                byte nalsLen = data[nalsStartIndex];
                if (nalsLen < 0 || !hasRange(data, nalsStartIndex + 1, nalsLen + 1)) {
                    notifyInvalidKeyExchangeData();
                    return;
                }
                // The device nonce is kept for key derivation and for the comparison in the 0x02
                // branch.
                expectedKey = new byte[nalsLen];
                System.arraycopy(data, 5 + moduleCertLen + 2 + deviceCertLen + 1, expectedKey, 0, nalsLen);
                // epus is the message up to and including the MAC length byte; with cert lengths
                // 300 and 280 and a 16-byte nonce that is 605 bytes, and the MAC starts at index
                // 605.
                byte[] epus = new byte[5 + moduleCertLen + 2 + deviceCertLen + 1 + nalsLen + 1];
                System.arraycopy(data, 0, epus, 0, epus.length);
                int finsStartIndex = 5 + moduleCertLen + 2 + deviceCertLen + 1 + nalsLen;
                byte finsLen = data[finsStartIndex];
                if (finsLen < 0 || !hasRange(data, finsStartIndex + 1, finsLen)) {
                    notifyInvalidKeyExchangeData();
                    return;
                }
                byte[] fins = new byte[finsLen];
                System.arraycopy(data, 5 + moduleCertLen + 2 + deviceCertLen + 1 + nalsLen + 1, fins, 0, finsLen);
                X509Certificate deviceCrt;
                try {
                    deviceCrt = CertificateUtil.decodeX509Certificate(deviceCert);
                } catch (CertificateException e) {
                    e.printStackTrace();
                    notifyConnectFail(
                            new MSErrorMessage(ErrorCodes.KEY_EXCHANGE_FAILED, "check devicecert fail = " + e.getMessage()));
                    return;
                }
                // Both links must pass: root with module cert, then module cert with device cert;
                // && skips the second check once the first fails.
                boolean isVerifySuccess = CertificateUtil.verifyRootCertificate(root, moduleCert);
                isVerifySuccess = isVerifySuccess && CertificateUtil.verifyRootCertificate(moduleCert, deviceCert);
                if (!isVerifySuccess) {
                    notifyConnectFail(
                            new MSErrorMessage(ErrorCodes.KEY_EXCHANGE_FAILED,
                                    "cert verify fail by check module cert "));
                    return;
                }
                PublicKey deviceCertPublicKey = deviceCrt.getPublicKey();
                byte[] sb = CertificateUtil.ecdhSharedSecret(CertificateUtil.parsePrivateKey(privateKey), deviceCertPublicKey);
                AesCipher.init();
                // The key is the first 16 bytes of SHA-256 over the ECDH secret, the 16 random
                // bytes sendCert sent, and the device nonce, so it binds both sides' random
                // values.
                byte[] key = AesCipher.sha256(ByteUtils.concat(ByteUtils.concat(sb, uuidBytes), expectedKey));
                byte[] derivedKey = new byte[16];
                System.arraycopy(key, 0, derivedKey, 0, 16);
                // Stored now for the MAC and the 0x02 check, but getKey keeps returning null until
                // closed is set, so frame decoding stays unencrypted.
                this.key = derivedKey;
                byte[] localFins;
                try {
                    // The device's MAC must equal one computed over the exact cert message sent
                    // plus the received message up to the MAC length byte.
                    localFins = AesCipher.mac(ByteUtils.concat(sentCertPacket, epus), this.key);
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyConnectFail(
                            new MSErrorMessage(ErrorCodes.KEY_EXCHANGE_FAILED, "creat fins2  fail = " + e.getMessage()));
                    return;
                }
                if (!ByteUtils.bytesToHex(fins).equalsIgnoreCase(ByteUtils.bytesToHex(localFins))) {
                    notifyConnectFail(
                            new MSErrorMessage(ErrorCodes.KEY_EXCHANGE_FAILED, "fins verify fail "));
                    return;
                }
                // The reply MAC covers the sent cert message plus the entire received message, MAC
                // included, so it differs from the value just checked.
                sendEncryptedBody(sentCertPacket, data, this.key);
            } else {
                SdkLogger.logError(logTag, "cert verfy fail by module = ");
                notifyConnectFail(
                        new MSErrorMessage(ErrorCodes.MODULE_CERT_FAILED, "check devicecert fail"));
            }
        } else if (data[0] == 0x02) {
            // Layout: two-byte length at 2..3, then a 13-byte nonce and ciphertext; the decrypted
            // body is a status byte and 16 key-check bytes.
            if (data.length < 4) {
                notifyConnectFail(
                        new MSErrorMessage(ErrorCodes.errorCodeD, "check key fail"));
                return;
            }
            int checkKeyLen = ByteUtils.bytesToShort(new byte[]{data[2], data[3]}) & 0xFFFF;
            // At least 13 bytes are required so the ciphertext length below cannot go negative.
            if (checkKeyLen < 13 || !hasRange(data, 4, checkKeyLen)) {
                notifyConnectFail(
                        new MSErrorMessage(ErrorCodes.errorCodeD, "check key fail"));
                return;
            }
            byte[] checkKeyRsp = new byte[checkKeyLen];
            System.arraycopy(data, 4, checkKeyRsp, 0, checkKeyLen);
            byte[] keyEncryptNonce = new byte[13];
            System.arraycopy(checkKeyRsp, 0, keyEncryptNonce, 0, keyEncryptNonce.length);
            byte[] encryptedBody = new byte[checkKeyLen - 13];
            System.arraycopy(checkKeyRsp, 13, encryptedBody, 0, checkKeyLen - 13);
            AesCipher.init();
            // this.key is used directly because getKey would still return null at this point.
            byte[] bodyDecode = AesCipher.decrypt(null, encryptedBody, this.key, keyEncryptNonce);
            if (bodyDecode == null || bodyDecode.length < 17) {
                notifyConnectFail(
                        new MSErrorMessage(ErrorCodes.errorCodeD, "check key fail"));
                return;
            }
            byte status = bodyDecode[0];
            byte[] keyGen = new byte[16];
            System.arraycopy(bodyDecode, 1, keyGen, 0, 16);
            // Success needs status 0 and the 16 bytes to match the stored nonce; a nonce of any
            // other length can never match.
            if (ByteUtils.bytesToHex(keyGen).equalsIgnoreCase(ByteUtils.bytesToHex(expectedKey)) && status == 0) {
                SdkLogger.logError(logTag, "check key success return content = " + checkKeyRsp);
                // From here getKey returns the derived key, so later frames are decrypted.
                closed = true;
                notifyConnectSuccess(gatt);
            } else {
                SdkLogger.logError(logTag, "check key fail return content = " + checkKeyRsp);
                notifyConnectFail(
                        new MSErrorMessage(ErrorCodes.errorCodeD, "check key fail"));
            }
        }
    }

    private static boolean hasRange(byte[] data, int offset, int length) {
        // Written as offset <= length of data minus length so a large length cannot overflow an
        // addition; with 10 bytes, offset 5 allows length 5 but not 6.
        return offset >= 0 && length >= 0 && offset <= data.length - length;
    }

    private void notifyInvalidKeyExchangeData() {
        notifyConnectFail(
                new MSErrorMessage(ErrorCodes.KEY_EXCHANGE_FAILED, "key exchange data length invalid"));
    }

    /**
     * The 16 random bytes sendCert sends; they feed key derivation in analysisKeyExchange.
     */
    public byte[] uuidBytes;
    /**
     * The exact cert message sent; both MACs are computed over it, so it must not change between
     * sendCert and the reply.
     */
    public byte[] sentCertPacket;

    /**
     * The device nonce from the 0x01 message, checked again against the 0x02 reply.
     */
    public byte[] expectedKey;

    /**
     * DataOutputStream writes each long big-endian, so the result is 16 bytes with the most
     * significant bits first.
     */
    public static byte[] uuidToBytes(UUID uuid) {
        ByteArrayOutputStream bufferOutputStream = new ByteArrayOutputStream(16);
        DataOutputStream dataOutputStream = new DataOutputStream(bufferOutputStream);
        try {
            dataOutputStream.writeLong(uuid.getMostSignificantBits());
            dataOutputStream.writeLong(uuid.getLeastSignificantBits());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bufferOutputStream.toByteArray();
    }

    /**
     * Sends [0x02, 0x01, MAC length, MAC] on tag 0x10; a MAC failure ends the exchange through
     * notifyConnectFail instead of sending.
     */
    private void sendEncryptedBody(byte[] cert, byte[] body, byte[] key) {
        byte[] fins;
        try {
            fins = AesCipher.mac(ByteUtils.concat(cert, body), key);
        } catch (Exception e) {
            SdkLogger.logError(logTag, "create body error = " + e.getMessage());
            notifyConnectFail(
                    new MSErrorMessage(ErrorCodes.KEY_EXCHANGE_FAILED, "create body error =  " + e.getMessage()));
            return;
        }
        byte[] individualData = new byte[3 + fins.length];
        individualData[0] = 0x02;
        individualData[1] = 0x01;
        individualData[2] = (byte) fins.length;
        System.arraycopy(fins, 0, individualData, 3, fins.length);
        sendCommand((byte) 0x10, individualData, new MSCallback() {
            @Override
            public void onComplete() {
                SdkLogger.logDebug(logTag, "sendFinc success");
            }

            @Override
            public void onError(MSErrorMessage errorMessage) {
                SdkLogger.logDebug(logTag, "sendFinc fail " + errorMessage.getErrorMessage());
            }
        });
    }

    /**
     * Applies the same rule as analysisReadBuffer: for a 10-byte frame with length 8, the CRC of
     * bytes 2..7 must equal bytes 8 and 9. A length below 2, or one whose CRC lies past the end of
     * the array, returns false.
     */
    public static boolean verifyChecksum(byte[] data) {
        if (data == null || data.length < 4) {
            return false;
        }
        int dataLength = ByteUtils.bytesToShort(new byte[]{data[2], data[3]}) & 0xFFFF;
        if (dataLength < 2 || dataLength + 1 >= data.length) {
            return false;
        }
        byte[] dataToCheck = new byte[dataLength - 2];
        System.arraycopy(data, 2, dataToCheck, 0, dataToCheck.length);
        byte[] checksum = DeviceSocket.calculateCrc16(dataToCheck);
        return checksum[0] == data[dataLength] && checksum[1] == data[dataLength + 1];
    }

    private byte[] decodeReceivedPacket(byte[] key, byte[] data) {
        // The body runs from byte 6 up to the length value; a header-only frame yields bodyLength
        // 0 and is rejected.
        int dataLength = ByteUtils.bytesToShort(new byte[]{data[2], data[3]}) & 0xFFFF;
        int bodyLength = dataLength - 6;
        byte[] bodyDecode = null;
        if (bodyLength <= 0 || bodyLength + 6 > data.length) {
            return null;
        }
        if (bodyLength > 0) {
            if (key == null) {
                bodyDecode = new byte[bodyLength];
                System.arraycopy(data, 6, bodyDecode, 0, bodyLength);
            } else {
                // With a key, bytes 6..18 are the nonce, the rest is ciphertext, and the header is
                // passed to the cipher as encryptPacket passes it.
                if (bodyLength < 13) {
                    return null;
                }
                byte[] keyEncryptNonce = new byte[13];
                System.arraycopy(data, 6, keyEncryptNonce, 0, keyEncryptNonce.length);
                byte[] body = new byte[bodyLength - 13];
                System.arraycopy(data, 19, body, 0, bodyLength - 13);
                byte[] staticMessage = new byte[6];
                System.arraycopy(data, 0, staticMessage, 0, staticMessage.length);
                AesCipher.init();
                bodyDecode = AesCipher.decrypt(staticMessage, body, key, keyEncryptNonce);
            }
        }
        if (bodyDecode == null || bodyDecode.length < 2) {
            return null;
        }
        byte[] cnt = new byte[2];
        System.arraycopy(bodyDecode, 0, cnt, 0, cnt.length);
        int counter = Short.toUnsignedInt(ByteUtils.bytesToShort(cnt));
        // The received counter must lie within 100 of the last accepted one, measured across the
        // 16-bit wrap. Frames too far back or ahead are discarded and do not update RECEIVER_CNT.
        int counterDiff = (counter - RECEIVER_CNT) & 0xFFFF;
        if (Math.min(counterDiff, 0x10000 - counterDiff) > 100) {
            SdkLogger.logInfo(logTag, "cnt cha too large = " + counter + " RECEIVER_CNT=" + RECEIVER_CNT);
            return null;
        }
        RECEIVER_CNT = counter;
        // The first two decrypted bytes are the counter, so callers get only the bytes after it.
        byte[] decryptBody = Arrays.copyOfRange(bodyDecode, 0, bodyDecode.length);
        byte[] handleDecryptBody = new byte[decryptBody.length - 2];
        System.arraycopy(decryptBody, 2, handleDecryptBody, 0, handleDecryptBody.length);
        return handleDecryptBody;
    }

    /**
     * Reads the layout encrypt produces: a 13-byte nonce, then ciphertext with no associated data;
     * input shorter than the nonce yields null.
     */
    public static byte[] decryptBody(byte[] ecdh, byte[] data) {
        if (data == null || data.length < 13) {
            return null;
        }
        byte[] keyEncryptNonce = new byte[13];
        System.arraycopy(data, 0, keyEncryptNonce, 0, keyEncryptNonce.length);
        byte[] encryptedBody = new byte[data.length - 13];
        System.arraycopy(data, 13, encryptedBody, 0, data.length - 13);
        AesCipher.init();
        byte[] bodyDecode = AesCipher.decrypt(null, encryptedBody, ecdh, keyEncryptNonce);
        return bodyDecode;
    }

    private void sendCert(byte[] cert, byte[] root) {
        // With an empty certificate nothing is sent and no error is reported.
        if (cert.length == 0 || root.length == 0) {
            return;
        }
        SdkLogger.logInfo("xxxx", "send cert");
        // Reopens the exchange: getKey returns null and the counter window restarts at 0.
        closed = false;
        RECEIVER_CNT = 0;
        // Layout: 0x01 0x01, two-byte root length and root, two-byte cert length and cert, one
        // length byte and 16 random bytes, so 7 fixed bytes plus 16. Example: root 400 and cert
        // 350 give 773 bytes, with the length byte at 756.
        byte[] send = new byte[7 + cert.length + root.length + 16];
        send[0] = 0x01;
        send[1] = 0x01;
        byte[] rootLenB = ByteUtils.shortToBytes((short) root.length);
        send[2] = rootLenB[0];
        send[3] = rootLenB[1];
        System.arraycopy(root, 0, send, 4, root.length);
        byte[] certLenB = ByteUtils.shortToBytes((short) cert.length);
        send[4 + root.length] = certLenB[0];
        send[5 + root.length] = certLenB[1];
        System.arraycopy(cert, 0, send, 6 + root.length, cert.length);
        uuidBytes = uuidToBytes(UUID.randomUUID());
        int index = 6 + root.length + cert.length;
        send[index] = (byte) uuidBytes.length;
        System.arraycopy(uuidBytes, 0, send, 7 + root.length + cert.length, uuidBytes.length);
        sentCertPacket = send;
        sendCommand((byte) 0x10, send, new MSCallback() {

            @Override
            public void onComplete() {
                SdkLogger.logDebug(logTag, "send cert success");
            }

            @Override
            public void onError(MSErrorMessage errorMessage) {
                SdkLogger.logDebug(logTag, "send privatekey fail " + errorMessage.getErrorMessage());
            }
        });
    }

    /**
     * 获取蓝牙通道key
     */
    @Override
    public final byte[] getKey() {
        // closed is set true in this class only after the 0x02 confirmation and false again by
        // sendCert, so callers get null throughout an exchange.
        if (closed) {
            SdkLogger.logInfo("getBleData ecdh:");
            return key;
        }
        return null;
    }
}
