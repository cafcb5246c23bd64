/*
 * Runs a BLE device link over framed, CRC-checked packets and an ECDH key exchange that, once
 * confirmed, makes frame bodies AES-encrypted with a 13-byte random nonce. Incoming notifications
 * enter onReceiveData, collect in receiveBuffer and are parsed by analyseReadBuffer, which
 * resynchronises, checks the CRC, unwraps the body with getKey and dispatches by characteristic.
 * startKeyExchange must run first: it sends the local public key and a random id, then the
 * device's type 0x10 replies go to analysisKeyExchange, which verifies certificates, derives key
 * and answers with sendFins. Only the later confirmation sets closed, and until then getKey
 * returns null, so bodies are read as plaintext. Outgoing frames from encryptPacket carry a
 * two-byte send counter ahead of the body, and incoming bodies must carry a counter close to
 * receiveCounter.
 */
package com.branoro.iot.msmart.aftersales.devices;

import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.ble.ErrorCodes;
import com.branoro.iot.msmart.cert.CertVerifyManager;
import com.branoro.iot.msmart.cert.CertificateUtil;
import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.crypto.AesCipher;
import com.branoro.iot.msmart.devices.BleDevice;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.net.DeviceSocket;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.util.Arrays;
import java.util.UUID;

/**
 * Besides its own fields it edits inherited state: packetIndex counts valid bytes in
 * receiveBuffer, while key, closed, sendFlag and sequenceNumber are written during parsing and the
 * handshake.
 */
public class MSBleAfterSales3Device extends BleDevice {
    // 发送指令时用到的记录号，递增循环
    public int sendCounter = 0;

    //接收指令是用到的记录号，用于判断接受到的消息是否是合法的
    public int receiveCounter = 0;
    /**
     * 临时使用的预留CAPACITY大小的空间
     */
    public static int bufferCapacity = 0xFFFF;

    /**
     * Sixteen random bytes sent in the key-exchange request; analysisKeyExchange hashes this
     * field, not the reply's trailing field, into the session key.
     */
    public byte[] randomId;
    /**
     * Exact bytes of the last public-key request, kept so both the device's MAC check and the fins
     * MAC cover what was actually sent.
     */
    public byte[] handshakeRequest;
    /**
     * Filled from the key-exchange reply; hashed into the session key and later compared with the
     * 16 bytes the device returns in its confirmation.
     */
    public byte[] moduleCert;

    /**
     * Key pair made by reset; the public half is sent to the device and the private half computes
     * the ECDH shared secret.
     */
    public ECPublicKey publicKey;
    public ECPrivateKey privateKey;

    /**
     * Allocates the reassembly buffer at bufferCapacity bytes and generates the key pair; if
     * generation fails the keys stay null and startKeyExchange reports an init failure.
     */
    public MSBleAfterSales3Device(String bleAddress) {
        super(bleAddress);
        receiveBuffer = new byte[bufferCapacity];

        reset();
    }

    /**
     * Replaces the key pair with a new 256-bit EC pair; on any exception it logs and returns
     * false, leaving the previous keys untouched.
     */
    private boolean reset() {
        try {
            KeyPairGenerator keyGen = KeyPairGenerator.getInstance("EC");
            keyGen.initialize(256);

            KeyPair keyPair = keyGen.generateKeyPair();
            publicKey = (ECPublicKey) keyPair.getPublic();
            privateKey = (ECPrivateKey) keyPair.getPrivate();

        } catch (Exception e) {
            SdkLogger.logError(e.getMessage());
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * Returns the 64 bytes that follow the first 27 bytes of the public key's encoded form, the
     * same slice startKeyExchange sends.
     */
    private byte[] enableDataChannel() {
        byte[] rawKey = publicKey.getEncoded();
        byte[] apiKey = new byte[64];
        System.arraycopy(rawKey, 27, apiKey, 0, 64);
        return apiKey;
    }

    /**
     * Advances sendCounter by one through a short cast and restarts at 1 when the next value would
     * reach bufferCapacity; encryptPacket repeats this logic inline.
     */
    private short enableSpecialChannel() {
        if (sendCounter + 1 >= bufferCapacity) {
            sendCounter = 1;
        } else {
            sendCounter = (short) (sendCounter + 1);
        }
        return (short) sendCounter;
    }

    /**
     * Drops everything before readIndex: remaining bytes move to the front, the rest is
     * zero-filled, and packetIndex becomes their count. Example: packetIndex 60 and readIndex 49
     * leave 11 bytes at offsets 0 to 10. A readIndex at or past packetIndex empties the buffer.
     */
    private void discardReadBytes(int readIndex) {
        if (readIndex < packetIndex) {
            byte[] bytesLeft = Arrays.copyOfRange(receiveBuffer, readIndex, packetIndex);
            Arrays.fill(receiveBuffer, (byte) 0);
            System.arraycopy(bytesLeft, 0, receiveBuffer, 0, bytesLeft.length);
            packetIndex = bytesLeft.length;
        } else {
            Arrays.fill(receiveBuffer, (byte) 0);
            packetIndex = 0;
        }

    }

    /**
     * Parses as many complete frames as receiveBuffer holds, recursing after each. A frame is 0xAA
     * 0x55, a two-byte length counted from offset 2 through the CRC, a message id, a type, the
     * body, then a CRC16 over offsets 2 to length minus 1. A bad start byte, short length,
     * duplicate, CRC or unwrap failure drops one byte and rescans, so parsing resynchronises on
     * the next start marker. Synchronized so concurrent calls cannot interleave buffer edits.
     */
    private synchronized void analyseReadBuffer(String characteristicUuid) {
        if (packetIndex <= 0) {
            SdkLogger.logDebug(logTag, "analysisReadBuffer mReadLen:" + packetIndex);
            return;
        }
        // The second byte is checked only once it has arrived, so a lone 0xAA waits for more data.
        if (receiveBuffer[0] != (byte) 0xAA || (packetIndex > 1 && receiveBuffer[1] != (byte) 0x55)) {
            discardReadBytes(1);
            analyseReadBuffer(characteristicUuid);
            return;
        }
        // Six bytes are needed before length, message id and type can be read.
        if (packetIndex < 6) {
            return;
        }
        // 获取sdk的len
        int dataLen = ByteUtils.bytesToShort(new byte[]{receiveBuffer[2], receiveBuffer[3]}) & 0x0000FFFF;
        // A length below 8 cannot hold the header fields plus the CRC, so the start marker is
        // treated as false.
        if (dataLen < 8) {
            discardReadBytes(1);
            analyseReadBuffer(characteristicUuid);
            return;
        }
        // 得到msgId，判断是否是丢包的数据
        int msgId = receiveBuffer[4] & 0x000000FF;
        // 得到type
        byte type = receiveBuffer[5];
        SdkLogger.logInfo(logTag, "analysisReadBuffer msgId:" + msgId + " mRecMsgID:" + sendFlag + " type:" + type);

        // Waits until the whole frame, length plus the two start bytes, is buffered. Example: a
        // length of 47 needs packetIndex of at least 49.
        if (packetIndex < dataLen + 2) {
            return;
        } else {
            // 丢包的数据要丢掉
            if (msgId <= sendFlag && sendFlag - msgId < 0x80 && type != 0x0D && characteristicUuid.equalsIgnoreCase("0000FF32-0000-1000-8000-00805F9B34FB")) {
                discardReadBytes(1);
                analyseReadBuffer(characteristicUuid);
                return;
            }
            // Records the accepted id for the next duplicate check and copies it into
            // sequenceNumber.
            if (type != 0x0D && characteristicUuid.equalsIgnoreCase("0000FF32-0000-1000-8000-00805F9B34FB")) {
                sendFlag = msgId;
                sequenceNumber = (byte) msgId;
            }
        }
        //数据内容校验
        byte[] businessData = new byte[(ByteUtils.bytesToShort(new byte[]{receiveBuffer[2], receiveBuffer[3]}) & 0x0000FFFF) - 2];
        System.arraycopy(receiveBuffer, 2, businessData, 0, businessData.length);
        byte[] crc = DeviceSocket.calculateCrc16(businessData);
        int dataLenNoHeader = ByteUtils.bytesToShort(new byte[]{receiveBuffer[2], receiveBuffer[3]}) & 0x0000FFFF;
        boolean succ = (crc[0] == receiveBuffer[dataLenNoHeader] && crc[1] == receiveBuffer[dataLenNoHeader + 1]);
        if (succ) {
            SdkLogger.logInfo(logTag, "解析成功" + msgId + " mRecMsgID:" + sendFlag + " type:" + type);
        } else {
            discardReadBytes(1);
            analyseReadBuffer(characteristicUuid);
            return;
        }
        // getKey is null until the handshake is confirmed, so early frames are unwrapped as
        // plaintext.
        byte[] finalKey = getKey();
        byte[] mCommandData = unwrapPacket(finalKey, receiveBuffer);
        if (mCommandData == null) {
            SdkLogger.logInfo(logTag, "丢弃数据");
            discardReadBytes(1);
            analyseReadBuffer(characteristicUuid);
            return;
        }

        if ("0000FF32-0000-1000-8000-00805F9B34FB".equalsIgnoreCase(characteristicUuid)) {
            // Type 0x10 on the command characteristic carries key-exchange replies, handled only
            // when a private key and a non-empty root certificate are present; the frame is
            // consumed either way.
            if (type == (byte) 0x10) {//安全秘钥交换认证通道
                byte[] receiveDataHead = new byte[6];
                System.arraycopy(receiveBuffer, 0, receiveDataHead, 0, 6);
                PrivateKey privateKey = this.privateKey;
                CertVerifyManager.getInstance();
                byte[] moduleRootCert = CertVerifyManager.getRootCert();
                if (privateKey != null && moduleRootCert.length != 0) {
                    analysisKeyExchange(mCommandData, privateKey, moduleRootCert);
                }

            } else {
                notifyResponse(type, mCommandData);
            }
        } else if ("0000FF34-0000-1000-8000-00805F9B34FB".equalsIgnoreCase(characteristicUuid)) {
            // Traffic on the push or status characteristic marks its notification flag as set
            // before the payload is forwarded.
            isSetTCCCD = true;
            notifyPushData(type, mCommandData);
        } else if (getStatusNotifyUuid().equalsIgnoreCase(characteristicUuid)) {
            isSetSCCCD = true;
            notifyStatusChange(type, mCommandData);
        }


        // Consumes exactly this frame and recurses to parse any frame that follows.
        discardReadBytes(dataLen + 2);
        analyseReadBuffer(characteristicUuid);

    }

    /**
     * Handles the two key-exchange replies. First byte 3 answers startKeyExchange: with status
     * byte 0 it carries a two-byte length and root certificate, a two-byte length and device
     * certificate, a one-byte length and module certificate, then a one-byte length and a trailing
     * field read into the local randomId. First byte 2 confirms the session.
     */
    private void analysisKeyExchange(byte[] content, PrivateKey
            privateKey, byte[] moduleRootCert) {
        if (privateKey == null || moduleRootCert.length == 0) {
            return;
        }
        if (content == null || content.length < 3) {
            return;
        }
        SdkLogger.logInfo(logTag, "analysisKeyExchange " + ByteUtils.bytesToHex(content));
        if (content[0] == 3) {
            if (content[2] == 0) {
                byte[] payload;
                byte[] randomId;

                if (content.length < 5) {
                    notifyKeyExchangeLengthError();
                    return;
                }
                // Each length is checked before the next field is read, so a truncated reply ends
                // in notifyKeyExchangeLengthError instead of reading past content. The 7 covers
                // three leading bytes plus both two-byte length fields.
                int rootCertLen = ByteUtils.bytesToShort(new byte[]{content[3], content[4]}) & 0x0000FFFF;
                if (content.length < 7 + rootCertLen) {
                    notifyKeyExchangeLengthError();
                    return;
                }
                byte[] deviceModuleRootCert = new byte[rootCertLen];
                System.arraycopy(content, 5, deviceModuleRootCert, 0, deviceModuleRootCert.length);
                int deviceCertLen = ByteUtils.bytesToShort(new byte[]{content[5 + deviceModuleRootCert.length], content[6 + deviceModuleRootCert.length]}) & 0x0000FFFF;
                if (content.length < 8 + rootCertLen + deviceCertLen) {
                    notifyKeyExchangeLengthError();
                    return;
                }
                byte[] deviceCert = new byte[deviceCertLen];
                System.arraycopy(content, 7 + deviceModuleRootCert.length, deviceCert, 0, deviceCert.length);
                // The module certificate length is a single byte, so it cannot exceed 255.
                int moduleCertLen = content[7 + deviceModuleRootCert.length + deviceCert.length] & 0xFF;
                if (content.length < 9 + rootCertLen + deviceCertLen + moduleCertLen) {
                    notifyKeyExchangeLengthError();
                    return;
                }
                moduleCert = new byte[moduleCertLen];
                System.arraycopy(content, 8 + deviceCert.length + deviceModuleRootCert.length, moduleCert, 0, moduleCert.length);
                // payload runs from the first byte through the trailing field's length byte,
                // everything but the trailing field itself, and is MACed together with
                // handshakeRequest below.
                payload = new byte[9 + deviceModuleRootCert.length + deviceCert.length + moduleCert.length];
                //fins1
                System.arraycopy(content, 0, payload, 0, payload.length);
                int randomIdLen = content[8 + deviceModuleRootCert.length + deviceCert.length + moduleCert.length] & 0xFF;
                if (content.length < 9 + rootCertLen + deviceCertLen + moduleCertLen + randomIdLen) {
                    notifyKeyExchangeLengthError();
                    return;
                }
                randomId = new byte[randomIdLen];
                System.arraycopy(content, 9 + deviceModuleRootCert.length + deviceCert.length + moduleCert.length, randomId, 0, randomId.length);
                X509Certificate certificate = null;
                try {
                    certificate = CertificateUtil.decodeX509Certificate(deviceCert);
                } catch (CertificateException e) {
                    e.printStackTrace();
                    notifyConnectFail(new MSErrorMessage(ErrorCodes.KEY_EXCHANGE_FAILED, "check devicecert fail = " + e.getMessage()));
                    return;
                }
                // The chain is checked from the locally held root to the root the device sent,
                // then from that root to the device certificate; either failure ends the exchange.
                if (!CertificateUtil.verifyRootCertificate(moduleRootCert, deviceModuleRootCert)
                        || !CertificateUtil.verifyRootCertificate(deviceModuleRootCert, deviceCert)) {
                    notifyConnectFail(new MSErrorMessage(ErrorCodes.KEY_EXCHANGE_FAILED, "cert verify fail by check module cert "));
                    return;
                }
                PublicKey devicePublicKey = certificate.getPublicKey();
                byte[] sharedSecret = CertificateUtil.ecdhSharedSecret(privateKey, devicePublicKey);
                AesCipher aesCipher = AesCipher.getInstance();
                // The session key is the first 16 bytes of SHA-256 over the ECDH secret, the
                // randomId this side sent and the module certificate bytes.
                byte[] keyData = ByteUtils.concat(sharedSecret, this.randomId);
                keyData = ByteUtils.concat(keyData, moduleCert);
                byte[] keyDigest = AesCipher.sha256(keyData);
                key = new byte[16];
                System.arraycopy(keyDigest, 0, key, 0, key.length);
                try {
                    // The MAC of the sent request followed by payload must equal the reply's
                    // trailing field; comparing hex strings means lengths must match as well.
                    keyData = AesCipher.mac(ByteUtils.concat(handshakeRequest, payload), key);
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyConnectFail(new MSErrorMessage(ErrorCodes.KEY_EXCHANGE_FAILED, "creat fins2  fail = " + e.getMessage()));
                    return;

                }
                if (!ByteUtils.bytesToHex(randomId).equalsIgnoreCase(ByteUtils.bytesToHex(keyData))) {
                    notifyConnectFail(new MSErrorMessage(ErrorCodes.KEY_EXCHANGE_FAILED, "fins verify fail "));
                    return;
                }

                // Answers with a MAC over the sent request and the full reply, trailing field
                // included.
                sendFins(handshakeRequest, content, key);

            } else {
                // A nonzero status byte means the device rejected this side's request.
                SdkLogger.logError(logTag, "cert verfy fail by module = ");
                notifyConnectFail(new MSErrorMessage(ErrorCodes.MODULE_CERT_FAILED, "check devicecert fail"));
                return;
            }
        } else if (content[0] == 2) {

            // Confirmation layout: a two-byte length at offsets 2 and 3, then that many bytes made
            // of a 13-byte nonce and ciphertext; lengths under 13 or beyond content fail before
            // any copy.
            if (content.length < 4) {
                notifyConnectFail(new MSErrorMessage(ErrorCodes.errorCodeD, "check key fail"));
                return;
            }
            int len = ByteUtils.bytesToShort(new byte[]{content[2], content[3]}) & 0x0000FFFF;
            if (len < 13 || content.length < 4 + len) {
                notifyConnectFail(new MSErrorMessage(ErrorCodes.errorCodeD, "check key fail"));
                return;
            }
            byte[] body = new byte[len];
            System.arraycopy(content, 4, body, 0, len);
            byte[] nonce = new byte[13];
            System.arraycopy(body, 0, nonce, 0, 13);
            byte[] bodyEncrypted = new byte[len - 13];
            System.arraycopy(body, 13, bodyEncrypted, 0, bodyEncrypted.length);

            byte[] bodyDecode = null;
            AesCipher aesCipher = AesCipher.getInstance();
            // Decrypted with the newly derived key and no header input; the plaintext must hold a
            // state byte plus 16 further bytes.
            bodyDecode = aesCipher.decrypt(null, bodyEncrypted, this.key, nonce);
            if (bodyDecode == null || bodyDecode.length < 17) {
                SdkLogger.logError(logTag, "check key fail return content = " + body);
                notifyConnectFail(new MSErrorMessage(ErrorCodes.errorCodeD, "check key fail"));
                return;
            }

            byte state = bodyDecode[0];
            byte[] returnDa = new byte[16];
            System.arraycopy(bodyDecode, 1, returnDa, 0, returnDa.length);
            // Success needs state 0 and the 16 returned bytes equal to moduleCert, so moduleCert
            // must be exactly 16 bytes. Setting closed here is what makes getKey start returning
            // key.
            if (ByteUtils.bytesToHex(returnDa).equalsIgnoreCase(ByteUtils.bytesToHex(moduleCert)) && state == 0) {
                SdkLogger.logError(logTag, "check key success return content = " + body);
                closed = true;
                notifyConnectSuccess(gatt);
            } else {
                SdkLogger.logError(logTag, "check key fail return content = " + body);
                notifyConnectFail(new MSErrorMessage(ErrorCodes.errorCodeD, "check key fail"));


            }
        }
    }

    /**
     * Reports a truncated key-exchange reply as a connection failure.
     */
    private void notifyKeyExchangeLengthError() {
        SdkLogger.logError(logTag, "key exchange data length invalid");
        notifyConnectFail(new MSErrorMessage(ErrorCodes.KEY_EXCHANGE_FAILED, "key exchange data length invalid"));
    }

    // 发送 fins：对握手请求与应答计算校验值后回传给设备
    private void sendFins(byte[] request, byte[] response, byte[] key) {
        byte[] encryptArray;
        try {
            encryptArray = AesCipher.mac(ByteUtils.concat(request, response), key);
        } catch (Exception e) {
            SdkLogger.logError(logTag, "create body error = " + e.getMessage());
            notifyConnectFail(new MSErrorMessage(ErrorCodes.KEY_EXCHANGE_FAILED, "create body error =  " + e.getMessage()));
            return;

        }
        // The fins message is 0x02, 0x01, a one-byte MAC length and the MAC, sent as type 0x10
        // like the rest of the handshake.
        byte[] finsRequest = new byte[encryptArray.length + 3];
        finsRequest[0] = (byte) 0x02;
        finsRequest[1] = (byte) 0x01;
        finsRequest[2] = (byte) encryptArray.length;
        System.arraycopy(encryptArray, 0, finsRequest, 3, encryptArray.length);
        sendCommand((byte) 0x10, finsRequest, new MSCallback() {
            @Override
            public void onComplete() {
                SdkLogger.logDebug(logTag, "sendFinc success");
            }

            @Override
            public void onError(MSErrorMessage errorMsg) {
                SdkLogger.logDebug(logTag, "sendFinc fail " + errorMsg.getErrorMessage());
            }
        });
    }

    /**
     * Builds and sends the same public-key request as startKeyExchange from a caller-supplied key,
     * returning early for an empty one; it also replaces randomId and handshakeRequest.
     */
    private void sendPublicKey(byte[] apiKey) {
        if (apiKey.length == 0) {
            return;
        }
        SdkLogger.logInfo("xxxx", "send sendPublicKey");
        closed = false;
        // Layout: 0x03, 0x01, two-byte key length, key bytes, one-byte id length, then the id; the
        // extra 5 plus 16 sizes the array for a 16-byte id.
        byte[] request = new byte[apiKey.length + 5 + 16];
        request[0] = (byte) 0x03;
        request[1] = (byte) 0x01;
        byte[] b = ByteUtils.shortToBytes((short) apiKey.length);
        request[2] = b[0];
        request[3] = b[1];
        System.arraycopy(apiKey, 0, request, 4, apiKey.length);
        randomId = uuidToBytes(UUID.randomUUID());
        request[apiKey.length + 4] = (byte) randomId.length;
        System.arraycopy(randomId, 0, request, apiKey.length + 5, randomId.length);

        handshakeRequest = request;

        sendCommand((byte) 0x10, request, new MSCallback() {
            @Override
            public void onComplete() {
                SdkLogger.logDebug(logTag, "send sendPublicKey success");
            }

            @Override
            public void onError(MSErrorMessage errorMsg) {
                SdkLogger.logDebug(logTag, "send privatekey fail " + errorMsg.getErrorMessage());
            }
        });
    }

    /**
     * Starts the handshake by sending the 64-byte public key slice and a fresh 16-byte randomId as
     * an 85-byte type 0x10 request. It clears closed, so getKey returns null until the
     * confirmation sets it again, and keeps the request in handshakeRequest for both MAC
     * computations. Fails at once if reset produced no key pair.
     */
    @Override
    public final void startKeyExchange() {
        byte[] rawKey;
        byte[] apiKey;
        ECPublicKey publicK = publicKey;
        if (publicK == null) {
            notifyConnectFail(new MSErrorMessage(ErrorCodes.errorCodeD, "init publickey fail"));
            return;
        }
        rawKey = publicK.getEncoded();
        apiKey = new byte[64];
        System.arraycopy(rawKey, 27, apiKey, 0, 64);
        SdkLogger.logInfo("xxxx", "send sendPublicKey");
        closed = false;
        byte[] request = new byte[5 + apiKey.length + 16];
        request[0] = (byte) 0x03;
        request[1] = (byte) 0x01;
        byte[] b = ByteUtils.shortToBytes((short) apiKey.length);
        request[2] = b[0];
        request[3] = b[1];
        System.arraycopy(apiKey, 0, request, 4, apiKey.length);
        randomId = uuidToBytes(UUID.randomUUID());
        request[4 + apiKey.length] = (byte) randomId.length;
        System.arraycopy(randomId, 0, request, apiKey.length + 5, randomId.length);

        handshakeRequest = request;

        sendCommand((byte) 0x10, request, new MSCallback() {
            @Override
            public void onComplete() {
                SdkLogger.logDebug(logTag, "send sendPublicKey success");
            }

            @Override
            public void onError(MSErrorMessage errorMsg) {
                SdkLogger.logDebug(logTag, "send privatekey fail " + errorMsg.getErrorMessage());
            }
        });
    }

    /**
     * Writes the most and then the least significant 64 bits big-endian, giving 16 bytes.
     */
    public static byte[] uuidToBytes(UUID uuid) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(16);
        DataOutputStream data = new DataOutputStream(bytes);
        try {
            data.writeLong(uuid.getMostSignificantBits());
            data.writeLong(uuid.getLeastSignificantBits());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes.toByteArray();
    }

    /**
     * Static form of the CRC check in analyseReadBuffer, returning false for null, short or
     * inconsistent buffers. Example: a length field of 47 needs at least 49 bytes, with the CRC at
     * offsets 47 and 48.
     */
    public static boolean verifyChecksum(byte[] buffer) {
        if (buffer == null || buffer.length < 4) {
            return false;
        }
        int dataLenNoHeader = ByteUtils.bytesToShort(new byte[]{buffer[2], buffer[3]}) & 0x0000FFFF;
        if (dataLenNoHeader < 2 || dataLenNoHeader + 2 > buffer.length) {
            return false;
        }

        byte[] businessData = new byte[dataLenNoHeader - 2];

        System.arraycopy(buffer, 2, businessData, 0, businessData.length);

        byte[] crc = DeviceSocket.calculateCrc16(businessData);


        return (crc[0] == buffer[dataLenNoHeader] && crc[1] == buffer[dataLenNoHeader + 1]);
    }

    /**
     * Builds one outgoing frame. len counts from offset 2 through the CRC: 4 header bytes, 2
     * counter bytes, the body and 2 CRC bytes, plus 29 for nonce and tag with a key. Example: a
     * 10-byte body with a key gives len 47 and a 49-byte frame; without a key, len 18 and 20
     * bytes.
     */
    @Override
    public final byte[] encryptPacket(byte[] key, byte type, byte[] body) {

        int len = 8 + (body != null ? (body.length + (key != null ? 13 + 16 : 0)) : 0);
        byte[] buffer = new byte[len + 2];

        buffer[0] = (byte) 0xAA;
        buffer[1] = (byte) 0x55;
        byte[] b = ByteUtils.shortToBytes((short) len);
        buffer[2] = b[0];
        buffer[3] = b[1];
        byte sequenceNumber = nextSequence();
        buffer[4] = sequenceNumber;
        buffer[5] = type;

        // These six header bytes go to the cipher with the body, and unwrapPacket hands the
        // received header to decrypt the same way.
        byte[] encryptHead = new byte[6];
        System.arraycopy(buffer, 0, encryptHead, 0, 6);
        // Same wrap-around as enableSpecialChannel; the counter is prefixed to the body so
        // unwrapPacket at the other end can compare it with its own receive counter.
        if (sendCounter + 1 >= bufferCapacity) {
            sendCounter = 1;
        } else {
            sendCounter = (short) (sendCounter + 1);
        }
        byte[] counterBytes = ByteUtils.shortToBytes((short) sendCounter);
        byte[] sendBody = new byte[body.length + 2];
        System.arraycopy(counterBytes, 0, sendBody, 0, 2);
        System.arraycopy(body, 0, sendBody, 2, body.length);
        body = sendBody;

        if (key != null) {
            // A fresh 13-byte nonce per frame is placed in clear ahead of the ciphertext.
            byte[] randomIv = new byte[13];
            new SecureRandom().nextBytes(randomIv);
            AesCipher aesCipher = AesCipher.getInstance();

            byte[] encryptedBytes = aesCipher.encrypt(encryptHead, body, key, randomIv);
            // [randomIv(13 bytes)] is used as IV


            // [randomIv] + [encrypted body with 16-byte auth tag]
            byte[] temp = new byte[13 + encryptedBytes.length];
            System.arraycopy(randomIv, 0, temp, 0, 13);
            System.arraycopy(encryptedBytes, 0, temp, 13, encryptedBytes.length);

            body = temp;
        }
        System.arraycopy(body, 0, buffer, 6, body.length);
        // The CRC covers offsets 2 to len minus 1 and fills the last two bytes.
        byte[] businessData = new byte[len - 2];
        System.arraycopy(buffer, 2, businessData, 0, businessData.length);

        //对剩下的len进行校验，得到的结果放到最后两个字节
        byte[] crc = DeviceSocket.calculateCrc16(businessData);
        buffer[buffer.length - 2] = crc[0];
        buffer[buffer.length - 1] = crc[1];
        return buffer;


    }

    /**
     * Returns key only after the confirmation reply has set closed; null tells unwrapPacket the
     * body is plaintext.
     */
    @Override
    public final byte[] getKey() {
        byte[] finalKey = null;
        if (closed) {
            SdkLogger.logInfo("getBleData ecdh:");
            finalKey = key;
        }
        return finalKey;
    }

    @Override
    public final int getProtocolVersion() {
        return 2;

    }

    @Override
    public final String getCommandServiceUuid() {
        return "0000FD24-0000-1000-8000-00805F9B34FB";
    }

    @Override
    public final String getCommandWriteUuid() {
        return "0000FF31-0000-1000-8000-00805F9B34FB";
    }

    /**
     * The notify UUIDs here are the literals analyseReadBuffer compares against, so a change here
     * must be mirrored there.
     */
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

    /**
     * Seals a non-null body with no header input and returns the 13-byte random nonce followed by
     * the cipher output; decryptBody reverses this layout.
     */
    @Override
    public final byte[] encrypt(byte[] key, byte[] body) {
        byte[] randomIv = new byte[13];
        new SecureRandom().nextBytes(randomIv);
        byte[] encryptedBytes = null;
        AesCipher aesCipher = null;
        if (body != null) {
            aesCipher = AesCipher.getInstance();

            encryptedBytes = aesCipher.encrypt(null, body, key, randomIv);
            // [randomIv(13 bytes)] is used as IV

        }

        // [randomIv] + [encrypted body with 16-byte auth tag]
        byte[] temp = new byte[13 + encryptedBytes.length];
        System.arraycopy(randomIv, 0, temp, 0, 13);
        System.arraycopy(encryptedBytes, 0, temp, 13, encryptedBytes.length);

        body = temp;
        return body;
    }

    /**
     * Returns the body after its two-byte counter, or null when the body is empty, too short for a
     * nonce, fails decryption, or carries a counter more than 100 from receiveCounter. Example:
     * with receiveCounter 40, a counter of 120 is accepted and stored, while 141 is rejected.
     */
    private byte[] unwrapPacket(byte[] key, byte[] buffer) {
        byte[] body;

        // Body length is the length field minus the four header bytes after the start marker and
        // the two CRC bytes.
        int bodyLen = (ByteUtils.bytesToShort(new byte[]{buffer[2], buffer[3]}) & 0x0000FFFF) - 6;
        if (bodyLen > 0) {
            if (key == null) {
                body = new byte[bodyLen];
                System.arraycopy(buffer, 6, body, 0, body.length);
            } else if (bodyLen < 13) {
                body = null;
            } else {
                byte[] nonce = new byte[13];
                System.arraycopy(buffer, 6, nonce, 0, 13);
                byte[] bodyEncrypted = new byte[bodyLen - 13];
                System.arraycopy(buffer, 19, bodyEncrypted, 0, bodyEncrypted.length);
                byte[] head = new byte[6];
                System.arraycopy(buffer, 0, head, 0, 6);
                AesCipher aesCipher = AesCipher.getInstance();
                body = aesCipher.decrypt(head, bodyEncrypted, key, nonce);
            }
        } else {
            body = null;
        }
        if (body == null || body.length < 2) {
            return null;
        }
        byte[] record = new byte[2];
        System.arraycopy(body, 0, record, 0, 2);
        int cnt = Short.toUnsignedInt(ByteUtils.bytesToShort(record));
        if (Math.abs(receiveCounter - cnt) > 100) {
            SdkLogger.logInfo(logTag, "cnt cha too large = " + cnt + " RECEIVER_CNT=" + receiveCounter);
            return null;
        } else {
            receiveCounter = cnt;
        }
        byte[] dst = Arrays.copyOfRange(body, 0, body.length);
        byte[] dataArray = new byte[dst.length - 2];
        System.arraycopy(dst, 2, dataArray, 0, dataArray.length);
        return dataArray;
    }

    /**
     * Expects the nonce-first layout produced by encrypt; returns null for bodies shorter than the
     * 13-byte nonce, otherwise whatever decrypt yields.
     */
    public static byte[] decryptBody(byte[] key, byte[] body) {
        if (body == null || body.length < 13) {
            return null;
        }
        byte[] nonce = new byte[13];
        System.arraycopy(body, 0, nonce, 0, 13);
        byte[] bodyEncrypted = new byte[body.length - 13];
        System.arraycopy(body, 13, bodyEncrypted, 0, bodyEncrypted.length);
        byte[] bodyDecode = null;
        AesCipher aesCipher = null;
        aesCipher = AesCipher.getInstance();
        bodyDecode = aesCipher.decrypt(null, bodyEncrypted, key, nonce);
        return bodyDecode;
    }

    /**
     * The data-channel UUIDs are inherited unchanged; onReceiveData treats their notifications as
     * unframed encrypted messages.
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
     * Data-characteristic chunks are whole nonce-plus-ciphertext messages decrypted directly;
     * every other characteristic feeds the framed parser.
     */
    @Override
    public final void onReceiveData(String characteristicUuid, byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }

        if (super.getDataNotifyUuid().equalsIgnoreCase(characteristicUuid)) {
            cccdEnabled = true;
            // Messages shorter than the nonce are ignored.
            if (data.length < 13) {
                return;
            }
            byte[] finalKey = getKey();
            byte[] nonce = new byte[13];
            System.arraycopy(data, 0, nonce, 0, 13);
            byte[] bodyEncrypted = new byte[data.length - 13];
            System.arraycopy(data, 13, bodyEncrypted, 0, bodyEncrypted.length);
            byte[] bodyDecode = null;
            AesCipher aesCipher = null;
            aesCipher = AesCipher.getInstance();
            bodyDecode = aesCipher.decrypt(null, bodyEncrypted, finalKey, nonce);

            // A decoded message starting with 7 reports a restart result in its second byte, 0 for
            // success or an error code otherwise, and the link is dropped either way.
            if (bodyDecode != null && bodyDecode.length > 1 && bodyDecode[0] == 7) {
                SdkLogger.logDebug("onOTARestart", bodyDecode[1] + " onOTARestart bodyDecode[1]");


                if (bodyDecode[1] == 0) {
                    notifyCommandComplete();
                } else {
                    notifyCommandError(new MSErrorMessage(bodyDecode[1], "restart fail"));
                }
                disconnect();
                return;
            }

            if (bodyDecode != null) {
                notifyListenersByData(bodyDecode);
            }
        } else {
            int len = data.length;
            // A chunk that would fill the buffer to bufferCapacity or beyond is discarded, but
            // parsing still runs over what is already buffered.
            if (packetIndex + len < bufferCapacity) {
                System.arraycopy(data, 0, receiveBuffer, packetIndex, len);

                packetIndex += len;
            }
            SdkLogger.logDebug(logTag, "mReadLen:" + packetIndex + "len==" + len);
            analyseReadBuffer(characteristicUuid);
        }
    }

}
