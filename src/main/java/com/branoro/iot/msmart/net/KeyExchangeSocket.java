/*
 * Opens a TCP connection, then runs a two-round handshake with the device module using
 * WifiDatagram frames sent as 0x75 and answered as 0x8075. Round one sends the center certificate,
 * the user certificate and a random id. It then reads back the module's root certificate, its
 * certificate, its key and a confirmation value, checks the certificate chain, and derives an AES
 * key by ECDH. checkKey runs round two, proving the key and checking that the module echoes its
 * key back. randomId and moduleKey are set in verifyCertificate before checkKey reads them.
 * sessionKey holds the result for getSessionKey.
 */
package com.branoro.iot.msmart.net;

import com.branoro.iot.msmart.cert.CertVerifyManager;
import com.branoro.iot.msmart.cert.CertificateUtil;
import com.branoro.iot.msmart.common.WifiDatagram;
import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.crypto.AesCipher;
import com.branoro.iot.msmart.certificate.CertificateVerifyException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.SocketAddress;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Locale;
import java.util.UUID;

/**
 * 连接后通过证书校验与设备模组协商会话密钥的Socket实现类
 */
public final class KeyExchangeSocket extends SocketBase {

    /**
     * Stays null until a handshake succeeds, and a failed handshake sets it back to null.
     */
    public byte[] sessionKey;
    /**
     * 16 bytes, newly generated on each verifyCertificate call. They are sent to the module and
     * also mixed into the derived key.
     */
    public byte[] randomId;
    public String tag = KeyExchangeSocket.class.getSimpleName();
    public String deviceId;
    public static int timeout = 5 * 1000;
    /**
     * Bytes from the module's reply. They are hashed into the session key and must come back
     * unchanged in checkKey.
     */
    public byte[] moduleKey;

    public KeyExchangeSocket(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * 用协商出的密钥加密握手数据发给模组，并校验模组返回的密钥
     */
    private boolean checkKey(byte[] request, byte[] responeBody, byte[] key) {

        byte[] body = null;

        try {

            // The plaintext is this side's first request followed by the module's whole first
            // reply payload, so both sides prove they saw the same exchange.
            byte[] data = ByteUtils.concat(request, responeBody);

            body = AesCipher.encrypt(data, key);

        } catch (Exception e) {

            SdkLogger.logError(tag, "create body error = " + e.getMessage());

        }

        if (body == null) {
            return false;
        }

        // The round-two payload is marker 0x02, then 0x01, then a one-byte length, then the
        // ciphertext. The length byte keeps only the low 8 bits of the size.
        byte[] biz_data = new byte[body.length + 3];

        biz_data[0] = 0x02;

        biz_data[1] = (byte) 0x01;

        biz_data[2] = (byte) body.length;

        System.arraycopy(body, 0, biz_data, 3, body.length);


        WifiDatagram datagram = WifiDatagram.build(biz_data, (short) 0x75,
                0,
                "000000000000",
                true,
                0,
                3,
                null,
                null,
                deviceId);

        byte[] certdata = datagram.getPacket();

        try {

            this.getOutputStream().write(certdata);
            // This 5-second read timeout stays on the socket after the handshake, and it also
            // applies to later receive calls.
            this.setSoTimeout(5000);

            byte[] recibyte = new byte[2048];

            // This is a single read of at most 2048 bytes, so the reply must arrive in one chunk
            // to be parsed whole.
            int length = this.getInputStream().read(recibyte);

            if (length < 0) {
                SdkLogger.logError(tag, "reciverDatagram stream closed");
                return false;
            }

            byte[] lastbyte = new byte[length];

            System.arraycopy(recibyte, 0, lastbyte, 0, length);

            WifiDatagram reciverDatagram = WifiDatagram.parse(recibyte);

            if (reciverDatagram == null) {

                SdkLogger.logError(tag, "reciverDatagram is null ");
                return false;
            }

            byte[] body_;

            // Any frame id other than 0x8075, or a first payload byte other than 0x02, falls
            // through to false.
            if (reciverDatagram.getFrameId() == (short) 0x8075) {
                body_ = reciverDatagram.getPayload();
                if (body_ == null || body_.length < 4) {
                    SdkLogger.logError(tag, "reciverDatagram payload too short");
                    return false;
                }
                byte status_code = body_[0];

                if (status_code == 0x02) {
                    byte[] lent = new byte[2];

                    lent[0] = body_[2];
                    lent[1] = body_[3];

                    // Payload bytes 2 and 3 give the length of the data starting at byte 4. For
                    // example, a 50-byte payload allows a length of at most 46.
                    int len = ByteUtils.bytesToShort(lent) & 0xffff;

                    // At least 13 bytes are needed for the nonce, and the data must fit inside the
                    // payload.
                    if (len < 13 || len > body_.length - 4) {
                        SdkLogger.logError(tag, "reciverDatagram length invalid = " + len);
                        return false;
                    }

                    byte[] data = new byte[len];

                    System.arraycopy(body_, 4, data, 0, len);

                    // The first 13 bytes are the nonce and the rest is ciphertext. With a length
                    // of 46, that is 13 bytes of nonce and 33 bytes of ciphertext.
                    byte[] aes_gcm_iv = new byte[13];

                    System.arraycopy(data, 0, aes_gcm_iv, 0, 13);

                    byte[] body_byte = new byte[len - 13];

                    System.arraycopy(data, 13, body_byte, 0, len - 13);

                    AesCipher.initialize();

                    byte[] keadd = null;

                    // No additional authenticated data is passed.
                    byte[] keybyte = AesCipher.decrypt(keadd, body_byte, key, aes_gcm_iv);

                    // The decrypted data must hold one status byte followed by a 16-byte key.
                    if (keybyte == null || keybyte.length < 17) {
                        SdkLogger.logError(tag, "reciverDatagram key data too short");
                        return false;
                    }

                    byte device_status_code = keybyte[0];

                    byte[] keybytes = new byte[16];

                    System.arraycopy(keybyte, 1, keybytes, 0, 16);

                    // Only 16 bytes are compared, so the check passes only if the module's first
                    // reply carried a 16-byte key and the status is 0.
                    if (ByteUtils.toHex(keybytes).equalsIgnoreCase(ByteUtils.toHex(moduleKey)) && device_status_code == 0x00) {
                        SdkLogger.logError(tag, "check key success return content = " + data);
                        return true;
                    }

                }
            }

        } catch (IOException e) {

            SdkLogger.logError(tag, "reciverDatagram decode fail =  " + e.getMessage());

        }
        return false;

    }


    /**
     * Writes the most significant long first, each long big-endian, which gives 16 bytes.
     */
    public static byte[] uuidToBytes(UUID uuid) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(16);

        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeLong(uuid.getMostSignificantBits());
            out.writeLong(uuid.getLeastSignificantBits());
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bytes.toByteArray();
    }


    /**
     * 与模组交换证书，校验模组证书链后通过ECDH推导会话密钥
     */
    private byte[] verifyCertificate(byte[] ue_block, byte[] ue_info, byte[] cldCert, byte[] rotCert) throws CertificateException {

        // If any credential is empty the method returns null without sending anything, and
        // connectSecure then reports failure.
        if (ue_block.length == 0 || ue_info.length == 0 || cldCert.length == 0 || rotCert.length == 0) {
            return null;
        }

        // The layout is: 0x01, 0x01, a 2-byte center certificate length and the certificate, a
        // 2-byte user certificate length and that certificate, a 1-byte random id length, then the
        // 16-byte random id. For example, a 500-byte and a 300-byte certificate give 7 + 500 + 300
        // + 16 = 823 bytes.
        byte[] msg = new byte[1 + 1 + 2 * 2 + 1 + cldCert.length + ue_info.length + 16];

        msg[0] = 0x01;

        msg[1] = (byte) 0x01;

        // The lengths are cast to short, and their byte order follows ByteUtils.shortToBytes.
        byte[] certificate_len = ByteUtils.shortToBytes((short) cldCert.length);

        msg[2] = certificate_len[0];
        msg[3] = certificate_len[1];

        System.arraycopy(cldCert, 0, msg, 4, cldCert.length);

        byte[] certificate2_len = ByteUtils.shortToBytes((short) ue_info.length);

        msg[4 + cldCert.length] = certificate2_len[0];
        msg[5 + cldCert.length] = certificate2_len[1];

        System.arraycopy(ue_info, 0, msg, 6 + cldCert.length, ue_info.length);

        randomId = uuidToBytes(UUID.randomUUID());

        byte[] randomid_len = new byte[1];

        randomid_len[0] = (byte) randomId.length;

        msg[6 + cldCert.length + ue_info.length] = randomid_len[0];

        System.arraycopy(randomId, 0, msg, 7 + cldCert.length + ue_info.length, randomId.length);

        WifiDatagram datagram = WifiDatagram.build(msg, (short) 0x75, 0, "000000000000", true, 0, 3, null, null, deviceId);

        byte[] data = datagram.getPacket();

        SdkLogger.logInfo(tag, "certdata = " + ByteUtils.toHex(data));

        try {

            this.getOutputStream().write(data);
            // A module that stays silent for 5 seconds causes a SocketTimeoutException, which the
            // IOException handler turns into null.
            this.setSoTimeout(5000);

            byte[] decode = new byte[2048];
            int length = this.getInputStream().read(decode);
            if (length < 0) {
                SdkLogger.logError(tag, "cert verfy fail because stream closed");
                return null;
            }
            byte[] lastbyte = new byte[length];
            System.arraycopy(decode, 0, lastbyte, 0, length);

            // The whole 2048-byte buffer is parsed, not only the bytes that were read.
            WifiDatagram reciverDatagram = WifiDatagram.parse(decode);

            if (reciverDatagram == null) {
                return null;
            }

            byte[] body;

            if (reciverDatagram.getFrameId() == (short) 0x8075) {
                body = reciverDatagram.getPayload();
                if (body == null || body.length < 3) {
                    SdkLogger.logError(tag, "cert verfy fail because payload too short");
                    return null;
                }
                byte status_code = body[0];

                // Any other status falls through to null without an exception, so the caller sees
                // false rather than a certificate error.
                if (status_code == 0x01) {
                    byte module_status = body[2];

                    // A non-zero module status throws CertificateVerifyException, which
                    // DeviceSocket maps to -4.
                    if (module_status == 0x00) {
                        if (body.length < 5) {
                            SdkLogger.logError(tag, "cert verfy fail because payload too short");
                            return null;
                        }
                        byte[] lenth = new byte[2];

                        lenth[0] = body[3];
                        lenth[1] = body[4];

                        // The payload continues: root cert length R at bytes 3 to 4, root cert,
                        // module cert length M, module cert, key length K, key, confirmation
                        // length F, then the confirmation. With R=400, M=450, K=16 and F=32, the
                        // key sits at bytes 858 to 873, F is at byte 874, and the payload needs at
                        // least 907 bytes.
                        int rootCertLength = ByteUtils.bytesToShort(lenth) & 0xffff;

                        // Each bounds check makes sure the next length field lies inside the
                        // payload before it is read.
                        if (body.length < 7 + rootCertLength) {
                            SdkLogger.logError(tag, "cert verfy fail because root cert length invalid = " + rootCertLength);
                            return null;
                        }

                        byte[] module_rootcert = new byte[rootCertLength];

                        System.arraycopy(body, 5, module_rootcert, 0, rootCertLength);

                        byte[] sdu_block = new byte[2];

                        sdu_block[0] = body[rootCertLength + 5];
                        sdu_block[1] = body[rootCertLength + 6];

                        int moduleCertLength = ByteUtils.bytesToShort(sdu_block) & 0xffff;

                        if (body.length < 8 + rootCertLength + moduleCertLength) {
                            SdkLogger.logError(tag, "cert verfy fail because module cert length invalid = " + moduleCertLength);
                            return null;
                        }

                        byte[] module_cert = new byte[moduleCertLength];

                        System.arraycopy(body, 7 + rootCertLength, module_cert, 0, moduleCertLength);


                        byte module_key_len = body[7 + rootCertLength + moduleCertLength];

                        // The length byte is signed, so values from 128 to 255 read as negative
                        // and are rejected.
                        if (module_key_len < 0 || body.length < 9 + rootCertLength + moduleCertLength + module_key_len) {
                            SdkLogger.logError(tag, "cert verfy fail because module key length invalid = " + module_key_len);
                            return null;
                        }

                        moduleKey = new byte[module_key_len];

                        System.arraycopy(body, 8 + rootCertLength + moduleCertLength, moduleKey, 0, module_key_len);

                        // fin is the payload from its start up to and including the confirmation
                        // length byte, which is 875 bytes in the example above.
                        byte[] fin = new byte[9 + rootCertLength + moduleCertLength + module_key_len];

                        System.arraycopy(body, 0, fin, 0, 9 + rootCertLength + moduleCertLength + module_key_len);

                        byte fin1_len = body[8 + rootCertLength + moduleCertLength + module_key_len];

                        if (fin1_len < 0 || body.length < 9 + rootCertLength + moduleCertLength + module_key_len + fin1_len) {
                            SdkLogger.logError(tag, "cert verfy fail because fins length invalid = " + fin1_len);
                            return null;
                        }

                        byte[] fins1 = new byte[fin1_len];

                        System.arraycopy(body, 9 + rootCertLength + moduleCertLength + module_key_len, fins1, 0, fin1_len);


                        X509Certificate oemModuleCer = CertificateUtil.decodeX509Certificate(module_cert);

                        // The module's root certificate must verify against the local root, and
                        // the module certificate against the module's root. Otherwise an exception
                        // is thrown.
                        boolean isValide = CertificateUtil.verifyRootCertificate(rotCert, module_rootcert) && CertificateUtil.verifyRootCertificate(module_rootcert, module_cert);

                        if (isValide) {

                            PublicKey moduleKey = oemModuleCer.getPublicKey();

                            // ECDH between the local private key and the public key of the module
                            // certificate gives the shared secret.
                            byte[] keysec = CertificateUtil.ecdhSharedSecret(CertificateUtil.parsePrivateKey(ue_block), moduleKey);

                            // The order of secret, randomId and module key matters, because the
                            // module must derive the same bytes.
                            byte[] concat = ByteUtils.concat(ByteUtils.concat(keysec, randomId), this.moduleKey);

                            AesCipher.initialize();

                            byte[] aesKey = AesCipher.deriveKey(concat);

                            byte[] keyBytes = new byte[16];

                            // Only the first 16 bytes of the derived key are used as the AES key.
                            System.arraycopy(aesKey, 0, keyBytes, 0, 16);

                            byte[] fins;
                            try {
                                // The module proves it has the same key by sending the encryption
                                // of this request followed by fin. Equal output means the same key
                                // and the same transcript.
                                fins = AesCipher.encrypt(ByteUtils.concat(msg, fin), keyBytes);
                            } catch (Exception e) {

                                throw new CertificateVerifyException("creat fins2  fail = " + e.getMessage());
                            }
                            if (!ByteUtils.toHex(fins1).equalsIgnoreCase(ByteUtils.toHex(fins))) {

                                throw new CertificateVerifyException("fins verify fail ");

                            }
                            // The whole first reply payload is passed on, so round two covers
                            // exactly what the module sent.
                            if (checkKey(msg, reciverDatagram.getPayload(), keyBytes)) {
                                return keyBytes;
                            } else {
                                return null;
                            }


                        } else {

                            throw new CertificateVerifyException("cert verify fail by check module cert");

                        }


                    } else {

                        SdkLogger.logError(tag, "cert verfy fail = " + module_status);
                        throw new CertificateVerifyException("cert verify fail by module");
                    }


                }
            } else {

                // A wrong frame id is only logged, and the method then returns null.
                SdkLogger.logError(tag, "cert verfy fail because responese error =  " + reciverDatagram.getFrameId());

            }


        } catch (IOException e) {

            // This also catches the 5-second read timeout, and every such case gives null.
            SdkLogger.logError(tag, "cert verfy fail because catch exception =  " + e.getMessage());


            e.printStackTrace();

        }


        return null;

    }


    @Override
    public void send(byte[] bytes) throws IOException {
        // The bytes are written unchanged; the session key is not applied here.
        getOutputStream().write(bytes);
        SdkLogger.logInfo("DefaultSocket", String.format(Locale.getDefault(),
                "Send data %s",
                ByteUtils.toHexString(bytes)));
    }

    @Override
    public boolean connectSecure(SocketAddress remoteAddr, int timeout) throws IOException, CertificateException {

        // An already connected socket returns true without running a new handshake, so sessionKey
        // keeps its earlier value.
        if (isConnected()) {

            return true;

        } else {
            // Socket.connect throws when the connection fails or times out, so that IOException
            // goes straight to the caller.
            super.connect(remoteAddr, timeout);
        }

        if (!isConnected()) {

            SdkLogger.logDebug(tag, "连接失败");

        } else {
            byte[] ue_block = CertVerifyManager.getInstance().getUserPrivateKey();
            byte[] ue_info = CertVerifyManager.getInstance().getUserCert();
            byte[] cldCert = CertVerifyManager.getInstance().getCenterCert();
            byte[] rotCert = CertVerifyManager.getInstance().getRootCert();

            // A null result means the handshake failed. Certificate failures throw instead of
            // returning null.
            sessionKey = verifyCertificate(ue_block, ue_info, cldCert, rotCert);

            if (sessionKey != null) {

                SdkLogger.logDebug(tag, "密钥协商成功");
                return true;

            } else {

                // The socket is closed before returning false. DeviceSocket then maps the false
                // result to -1.
                this.close();

                SdkLogger.logDebug(tag, "密钥协商失败");

            }

        }

        return false;

    }

    @Override
    public byte[] getSessionKey() {
        return sessionKey;
    }

    @Override
    public int receive(byte[] resultBuffer) throws IOException {
        // A single read that returns the byte count, or -1 at end of stream.
        return getInputStream().read(resultBuffer);
    }

}
