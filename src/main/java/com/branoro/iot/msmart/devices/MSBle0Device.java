/*
 * Runs a BLE device session whose framed, AES-encrypted traffic uses a default key at first and a
 * negotiated 16-byte key after an ECDH exchange. startKeyExchange() sends request 1. Notification
 * bytes build up in the inherited receive buffer, and analysisReadBuffer() splits them into 0xAA
 * 0x55 frames, checks their checksums, decrypts them with getKey() and dispatches them by
 * characteristic UUID. A key-exchange reply carrying the device's public key leads to
 * enableDataChannel(), which derives the shared secret and sends back the local public key with a
 * check code. A positive second reply sets closed, which switches getKey() to the negotiated key
 * and reports the connection. The data characteristic skips framing and decrypts each value whole.
 */
package com.branoro.iot.msmart.devices;

import android.os.Build;

import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.MSClientContext;
import com.branoro.iot.msmart.ble.ErrorCodes;
import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.crypto.AesCipher;
import com.branoro.iot.msmart.crypto.StringCodec;
import com.branoro.iot.msmart.entity.MSErrorMessage;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.Arrays;

import javax.crypto.KeyAgreement;

import org.spongycastle.jce.ECNamedCurveTable;
import org.spongycastle.jce.ECPointUtil;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.jce.spec.ECNamedCurveGenParameterSpec;
import org.spongycastle.jce.spec.ECNamedCurveSpec;
import org.spongycastle.jce.spec.ECParameterSpec;

public class MSBle0Device extends BleDevice {

    /**
     * Device public point as 64 bytes, X then Y. It starts as all zeros and is overwritten only by
     * a step-1 reply whose byte 1 is 0x02.
     */
    public byte[] peerPublicKey = new byte[64];

    public MSBle0Device(String sn) {
        super(sn);
    }

    // 设置公私钥
    public ECPrivateKey privateKey;
    /**
     * Local EC key pair, replaced each time enableSpecialChannel() succeeds; both stay null until
     * the first success.
     */
    public ECPublicKey publicKey;

    // 请求key交换
    private void sendKeyExchangeRequest() {
        SdkLogger.logInfo("xxxx", "send privatekey");
        closed = false;
        byte datat[] = new byte[10];
        datat[0] = 1;
        sendCommand(
                (byte) 1,
                datat,
                new MSCallback() {
                    @Override
                    public void onComplete() {
                        SdkLogger.logDebug(logTag, "send privatekey success");
                    }

                    @Override
                    public void onError(MSErrorMessage error) {
                        SdkLogger.logDebug(logTag, "send privatekey fail " + error.getErrorMessage());
                    }
                });
    }

    // 请求key交换
    @Override
    public final void startKeyExchange() {
        SdkLogger.logInfo("xxxx", "send privatekey");
        // Clearing closed makes getKey() return the default BLE key, so the replies in this
        // exchange are decrypted with it. The payload is 10 bytes, first byte 1 and the rest zero,
        // sent as command type 1.
        closed = false;
        byte datat[] = new byte[10];
        datat[0] = 1;
        sendCommand(
                (byte) 1,
                datat,
                new MSCallback() {
                    @Override
                    public void onComplete() {
                        SdkLogger.logDebug(logTag, "send privatekey success");
                    }

                    @Override
                    public void onError(MSErrorMessage error) {
                        SdkLogger.logDebug(logTag, "send privatekey fail " + error.getErrorMessage());
                    }
                });
    }

    private void enableDataChannel() {
        SdkLogger.logInfo("xxxx", "send publickey" + ByteUtils.toHexString(peerPublicKey));

        // 生成本地公私钥对
        enableSpecialChannel();
        // 根据对端公钥计算共享密钥
        final byte[] finalKey = computeSharedSecret(peerPublicKey);
        // computeSharedSecret() returns null on any exception, for example a peer key that does
        // not decode on secp256r1 or no private key; the connection is then reported as failed.
        if (null == finalKey) {
            SdkLogger.logError("xxxx", "final key is null ");
            notifyConnectFail(new MSErrorMessage(ErrorCodes.errorCodeD,"create public key fail"));
            return;
        }

        // 设置成协商密钥 共享密钥
        System.arraycopy(finalKey, 0, key, 0, 16);

        //协商密钥 AES加密 发送给设备端
        byte[] finalKeyL16 = new byte[16];
        // Only the first 16 bytes of the secret are used, both as the inherited key, which becomes
        // active once closed is set, and as the AES key for the check code.
        System.arraycopy(finalKey, 0, finalKeyL16, 0, 16);

        AesCipher.init();

        byte[] checkCode = AesCipher.encryptBytes(
                StringCodec.decode("gck0y5tTttyDfUZittKtwMqZtsKtTYtytu1tPcTvfXC=").getBytes(),
                finalKeyL16,
                null
        );
        SdkLogger.logInfo(ByteUtils.toHexString(checkCode));
        MSCallback callback = new MSCallback() {
            @Override
            public void onComplete() {
                SdkLogger.logDebug(logTag, "send publickey success");
            }

            @Override
            public void onError(MSErrorMessage error) {
                SdkLogger.logDebug(logTag, "send publickey fail " + error.getErrorMessage());
            }
        };

        // If encryption fails and checkCode is null, command 1 is sent with an empty payload
        // instead of the public key.
        if (null != checkCode) {
            byte[] data = publicKey.getEncoded();
            byte[] publicKey64 = new byte[64];
            // For a 256-bit named-curve key the X.509 encoding is 91 bytes: a 26-byte header, the
            // 0x04 point marker, then X and Y. Offset 27 therefore takes exactly the 64 coordinate
            // bytes.
            System.arraycopy(data, 27, publicKey64, 0,  64);

            // Layout is bytes 0 and 1 set to 2, the 64 key bytes at 2..65, then the check code
            // from 66; a 32-byte check code gives 98 bytes.
            byte[] datat = new byte[checkCode.length + 66];
            datat[0] = 2;
            datat[1] = 2;

            SdkLogger.logInfo("publicKey = " + ByteUtils.toHexString(publicKey64));
            System.arraycopy(publicKey64, 0, datat, 2,  64);
            System.arraycopy(checkCode, 0, datat, 66,  checkCode.length);

            sendCommand(
                    (byte) 1,
                    datat,
                    callback);
        } else {
            sendCommand(
                    (byte) 1,
                    new byte[]{},
                    callback);
        }
    }

    private boolean enableSpecialChannel() {
        try{
            //生成ecc随机公钥
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("EC");

            // Tries the default provider first, with only the key size given. If that throws, a
            // BouncyCastleProvider generator for secp256r1 is tried, but only on API 23 or later;
            // otherwise false is returned and the previous pair stays.
            keyPairGenerator.initialize(256);
            KeyPair keyPair = keyPairGenerator.generateKeyPair();

            publicKey = (ECPublicKey)keyPair.getPublic();
            privateKey = (ECPrivateKey)keyPair.getPrivate();

            return true;
        } catch (Exception e) {
            SdkLogger.logError(e.getMessage());
            e.printStackTrace();
            try {
                KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("EC", new BouncyCastleProvider());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    keyPairGenerator.initialize(new ECNamedCurveGenParameterSpec("secp256r1"));
                    KeyPair keyPair = keyPairGenerator.generateKeyPair();
                    publicKey = (ECPublicKey) keyPair.getPublic();
                    privateKey = (ECPrivateKey) keyPair.getPrivate();

                    return true;
                }
            } catch (NoSuchAlgorithmException ex1) {
                SdkLogger.logError(ex1.getMessage());
                ex1.printStackTrace();
            } catch (InvalidAlgorithmParameterException ex1) {
                SdkLogger.logError(ex1.getMessage());
                ex1.printStackTrace();
            }
            return false;
        }
    }

    // 取出本地公钥的64字节坐标
    private byte[] onTimeout() {
        // Uses the same 64-byte slice of the encoded public key as enableDataChannel(). It throws
        // if no key pair has been generated yet.
        byte[] data = publicKey.getEncoded();
        byte[] publicKey64 = new byte[64];
        System.arraycopy(data, 27, publicKey64, 0,  64);

        return publicKey64;
    }

    @Override
    public synchronized void onReceiveData(String UUID, byte[] characterValue) {
        // Synchronized like analysisReadBuffer() and consumeReadBuffer(), so appends and parsing
        // from separate callbacks do not interleave. Null or empty values are ignored.
        if(null == characterValue
                || characterValue.length==0){
            return;
        }

        // Values on the data characteristic are not framed: cccdEnabled is set and the whole value
        // is decrypted with getKey().
        if (getDataNotifyUuid().equalsIgnoreCase(UUID)) {
            cccdEnabled = true;

            AesCipher.init();
            byte[] bodyDecode = AesCipher.decryptBytes(characterValue, getKey(),null);

            // 重启命令的回复
            if (null != bodyDecode && bodyDecode.length > 1 && bodyDecode[0] == 7) {
                // A decrypted value starting with 7 is the restart reply. A status byte of 0
                // completes the pending command, any other value is reported as its error code,
                // and the device is released either way.
                SdkLogger.logDebug("onOTARestart", bodyDecode[1]+" onOTARestart bodyDecode[1]");
                if (bodyDecode[1] == 0) {
                    notifyCommandComplete();
                } else {
                    notifyCommandError(new MSErrorMessage(bodyDecode[1],"restart fail"));
                }
                release();
                return;
            }

            if (null != bodyDecode) {
                notifyListenersByData(bodyDecode);
            }
            return;
        }

        final int len = characterValue.length;
        // 更新蓝牙包信息  合并具体代码
        if (packetIndex + len < 0x400) {//存在一定大小的字符流，如果超过太大，说明有问题，直接丢弃
            System.arraycopy(characterValue, 0, receiveBuffer, packetIndex, len);
            packetIndex += len;
        }

        SdkLogger.logDebug(logTag, "mReadLen:" + packetIndex + "len==" + len);
        //分包拼包处理
        analysisReadBuffer(UUID);
    }

    @Override
    public byte[] encryptPacket(byte[] key, byte cmdType, byte[] content) {
        // The frame is 0xAA 0x55, a length byte, the sequence, cmdType, the encrypted body and a
        // checksum. The length byte counts itself, the sequence, the type, the body and the
        // checksum (4 + body length), so it fits only while the encrypted body is at most 251
        // bytes. Null content gives a 6-byte frame.
        byte[] bodyEncode = null;

        if (null != content) {
            AesCipher.init();
            bodyEncode = AesCipher.encryptBytes(content,key,null);
        }

        byte[] datat;

        int headLen = 2;
        int bodyLen = 4;

        int bodyEncodeLen = bodyEncode != null ? bodyEncode.length : 0;
        int packetLen = headLen + bodyLen + bodyEncodeLen;

        datat = new byte[packetLen];

        int pointer = 0;

        datat[pointer++] = (byte) 0xAA;
        datat[pointer++] = 0x55;

        datat[pointer++] = (byte) (bodyLen + bodyEncodeLen);
        datat[pointer++] = nextSequence();
        datat[pointer++] = cmdType;
        if (null != bodyEncode) {
            System.arraycopy(bodyEncode, 0, datat, pointer,  bodyEncodeLen);
        }

        byte checksum = 0x00;
        // The checksum is the two's complement of the byte sum from the length byte to the last
        // body byte, so those bytes plus the checksum sum to 0 mod 256. For example, length 4,
        // sequence 0x10 and type 0x01 sum to 0x15 and give 0xEB.
        for (int i = 2; i <= bodyLen + bodyEncodeLen; i++) {
            checksum +=  datat[i];
        }
        checksum =  (byte) ((~checksum) + 1);
        datat[datat.length - 1] = checksum;
        return datat;
    }

    @Override
    public byte[] encrypt(byte[] key, byte[] data) {
        AesCipher.init();
        return AesCipher.encryptBytes(data, key, null);
    }

    /**
     * Byte 0 of the decrypted body is the exchange step. Step 1 copies up to 64 peer key bytes
     * from offset 2 when byte 1 is 0x02, otherwise it keeps the previous peer key, and in both
     * cases it answers through enableDataChannel(). Step 2 succeeds only if byte 2 is 0.
     */
    public final void analysisKeyExchange(byte[] bodyDecode) {
        if (null == bodyDecode || bodyDecode.length < 2) {
            notifyConnectFail(new MSErrorMessage(ErrorCodes.errorCodeC, "get public key fail"));
            return;
        }
        SdkLogger.logInfo(logTag, "analysisKeyExchange " + ByteUtils.toHexString(bodyDecode));
        //process the key exchange protocol
        if (bodyDecode[0] == 0x01) {
            if (bodyDecode[1] == 0x02) {
                System.arraycopy(bodyDecode, 2, peerPublicKey, 0,
                        Math.min(bodyDecode.length - 2, peerPublicKey.length));
                SdkLogger.logInfo(logTag, "秘钥1通过" + ByteUtils.toHexString(bodyDecode));
                // 生成本地密钥并发送公钥
                enableDataChannel();
            } else {
                SdkLogger.logInfo(logTag, "秘钥1通过,但不是dh密钥类型" + ByteUtils.toHexString(bodyDecode));
                enableDataChannel();
            }
        } else if (bodyDecode[0] == 0x02) {
            if (bodyDecode.length > 2 && bodyDecode[2] == 0x00) {
                // Setting closed before notifyConnectSuccess() means later frames, and code run
                // from the success callback, use the negotiated key.
                closed = true;
                SdkLogger.logInfo(logTag, "秘钥2通过" + ByteUtils.toHexString(bodyDecode));
                notifyConnectSuccess(gatt);
            } else {
                SdkLogger.logInfo(logTag, "秘钥2错误" + ByteUtils.toHexString(bodyDecode));
                notifyConnectFail(new MSErrorMessage(ErrorCodes.errorCodeD, "check session key fail"));
            }
        } else {
            notifyConnectFail(new MSErrorMessage(ErrorCodes.errorCodeC, "get public key fail"));
        }


    }

    @Override
    public final byte[] getKey() {
        // In this class closed is set by a successful step-2 reply and cleared when an exchange
        // starts. Until then every frame uses the default key from MSClientContext, converted with
        // the platform charset.
        byte[] result;
        if (closed) {
            SdkLogger.logInfo("getBleData ecdh:");
            result = this.key;
        } else {
            SdkLogger.logInfo("getBleData def");
            MSClientContext.getInstance();
            result = MSClientContext.getDefaultBleKey().getBytes();
        }
        return result;
    }

    /**
     * 丢弃缓冲区前 len 字节
     */
    private synchronized void consumeReadBuffer(int len) {
        // Shifts the unread bytes to the front and zeroes the rest; with packetIndex 10 and len 3,
        // bytes 3..9 move to 0..6 and packetIndex becomes 7. A len at or past packetIndex empties
        // the buffer.
        if (len < packetIndex) {
            byte[] buffer = Arrays
                    .copyOfRange(receiveBuffer, len, packetIndex);
            Arrays.fill(receiveBuffer, (byte) 0);
            System.arraycopy(buffer, 0, receiveBuffer, 0,
                    buffer.length);
            packetIndex = buffer.length;
        } else {
            Arrays.fill(receiveBuffer, (byte) 0);
            packetIndex = 0;
        }
    }

    // 实时获取蓝牙缓存区的值，并不断拼接正确的数据包
    // 协议格式为：0xAA 0x55 N(帧长度) M(包序号) S(类型) data(数据内容) check(校验码，从帧长度到数据位)
    private synchronized void analysisReadBuffer(String UUID) {

        if (packetIndex <= 0) {
            SdkLogger.logDebug(logTag, "analysisReadBuffer mReadLen:" + packetIndex);
            return;
        }

        // 从第三字节获取数据长度len
        if (receiveBuffer[0] == (byte) 0xAA
                && receiveBuffer[1] == 0x55) {
            // A frame spans len + 2 bytes: the two sync bytes plus len, which counts the length,
            // sequence, type, body and checksum. The body is len - 4 bytes starting at offset 5.
            int len = (receiveBuffer[2]) & 0xFF;

            int mRecMsgID = receiveBuffer[3] & 0xFF;
            byte mRecStatus = (receiveBuffer[4]);
            SdkLogger.logInfo(logTag, "analysisReadBuffer msgId:" + mRecMsgID + " mRecMsgID:" + sendFlag + " type:" + mRecStatus);

            // An incomplete frame leaves the buffer intact and waits for the next chunk.
            if ((packetIndex >= len + 2)) {
                // On the command characteristic, and apart from type 13, a frame is accepted only
                // if its id is ahead of sendFlag modulo 256. With sendFlag 5, id 5 gives 0 and is
                // skipped, while id 6 gives 255 and is accepted, updating sendFlag and
                // sequenceNumber. A skipped frame drops one byte and returns without parsing
                // again.
                if (((sendFlag - mRecMsgID) & 0xFF) < 0x80 &&
                                mRecStatus != 13 &&
                                UUID.equalsIgnoreCase(getCommandNotifyUuid())
                ) {
                    // 重复的包序号，后移一位
                    consumeReadBuffer(0x01);
                    return;
                } else {
                    if (mRecStatus != 13 && UUID.equalsIgnoreCase(getCommandNotifyUuid())) {
                        sendFlag = mRecMsgID;
                        sequenceNumber = (byte)mRecMsgID;
                    }
                }

                // 校验数据是否正确
                boolean result = verifyChecksum(
                        receiveBuffer
                );
                if (result) {
                    SdkLogger.logInfo(logTag, "解析成功" + mRecMsgID + " mRecMsgID:" + sendFlag + " type:" + mRecStatus);

                    byte[] key = getKey();
                    byte[] bodyDecode;
                    int decodelen = (receiveBuffer[2]) & 0xFF;
                    // A length of 4 means there is no body, which is passed on as null.
                    if (decodelen - 4 > 0) {
                        // 实际数据content
                        byte[] bodyEncode = new byte[decodelen - 4];
                        System.arraycopy(receiveBuffer, 5, bodyEncode, 0, decodelen - 4);

                        AesCipher.init();
                        bodyDecode = AesCipher.decryptBytes(bodyEncode, key ,null);
                    } else {
                        bodyDecode = null;
                    }

                    // Consuming happens only after decryption, because it shifts the frame's bytes
                    // out of receiveBuffer.
                    consumeReadBuffer(len + 2);

                    if (getCommandNotifyUuid().equalsIgnoreCase(UUID)) {
                        if (mRecStatus == 1) {
                            // Type 1 on the command characteristic is a key-exchange step; other
                            // types go to the response handler.
                            analysisKeyExchange(bodyDecode);
                        } else {
                            notifyResponse(mRecStatus, bodyDecode);
                        }
                    } else if (getPushNotifyUuid().equalsIgnoreCase(UUID)) {
                        isSetTCCCD = true;

                        notifyPushData(mRecStatus, bodyDecode);
                    } else if (getStatusNotifyUuid().equalsIgnoreCase(UUID)) {
                        isSetSCCCD = true;

                        notifyStatusChange(mRecStatus, bodyDecode);
                    }

                    //处理下一个
                    analysisReadBuffer(UUID);
                }
                // 校验失败，后移一位重新查找包头
                else {
                    // A bad checksum, like a missing 0xAA 0x55 below, drops one byte and parses
                    // again, sliding forward until a valid frame lines up.
                    consumeReadBuffer(0x01);
                    analysisReadBuffer(UUID);
                }
            } else
                return;
        }
        // 包头不正确，后移一位
        else {
            consumeReadBuffer(0x01);

            analysisReadBuffer(UUID);
        }
    }

    /**
     * Static form of the body extraction in analysisReadBuffer() for a complete frame: it reads
     * the length at byte 2, then decrypts len - 4 bytes from offset 5, or returns null when there
     * is no body.
     */
    public static byte[] decryptBody(byte[] key, byte[] data) {
        byte[] bodyDecode;
        int len = (data[2]) & 0xFF;
        if (len - 4 > 0) {
            byte[] bodyEncode = new byte[len - 4];
            System.arraycopy(data, 5, bodyEncode, 0, len - 4);
            AesCipher.init();
            bodyDecode = AesCipher.decryptBytes(bodyEncode, key, null);
        } else {
            bodyDecode = null;
        }

        return bodyDecode;
    }

    private boolean verifyChecksum(byte[] protocol) {
        // 数据检验
        byte checksum = 0x00;
        // Only the length is read from protocol. The sum covers receiveBuffer bytes 2..len and is
        // compared with the checksum at len + 1, the frame's last byte.
        int len = protocol[2] & 0xFF;
        for (int i = 2; i <= len; i++) {
            checksum += this.receiveBuffer[i];
        }
        checksum = (byte) ((~checksum) + 1);
        return checksum == this.receiveBuffer[len + 1];
    }

    private byte[] computeSharedSecret(byte[] publicKey) {
        try {
            // privateKey must come from an earlier enableSpecialChannel(). Any failure, including
            // a null key from buildPublicKey(), ends in null.
            KeyAgreement keyAgreement = KeyAgreement.getInstance("ECDH");
            keyAgreement.init(privateKey);

            KeyFactory.getInstance("EC");
            PublicKey key = buildPublicKey(publicKey);
            keyAgreement.doPhase(key,true);
            return keyAgreement.generateSecret();
        }catch (Exception e) {
            SdkLogger.logError(e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    public static PublicKey buildPublicKey(byte[] publicKey) {
        ECPublicKey key = null;
        try {
            ECParameterSpec spec = ECNamedCurveTable
                    .getParameterSpec("secp256r1");
            KeyFactory keyFactory = KeyFactory.getInstance("EC");

            java.security.spec.ECParameterSpec params = new ECNamedCurveSpec("secp256r1", spec.getCurve(), spec.getG(), spec.getN());

            final int PUBLIC_KEY_SIZE = 64;
            // Prefixing 0x04 turns the 64 raw bytes into an uncompressed point. Fewer than 64
            // input bytes, or a point not on the curve, makes the method return null.
            byte[] encodedPublicKey = new byte[PUBLIC_KEY_SIZE + 1];
            encodedPublicKey[0] = 4;
            System.arraycopy(publicKey, 0, encodedPublicKey, 1, PUBLIC_KEY_SIZE);

            ECPoint ecPoint = ECPointUtil
                    .decodePoint(params.getCurve(), encodedPublicKey);

            key = (ECPublicKey) keyFactory.generatePublic(new ECPublicKeySpec(ecPoint, params));
        } catch (Exception e) {
            SdkLogger.logError(e.getMessage());
            e.printStackTrace();
        }
        return key;
    }

    @Override
    public int getProtocolVersion() {
        return 1;
    }

}
