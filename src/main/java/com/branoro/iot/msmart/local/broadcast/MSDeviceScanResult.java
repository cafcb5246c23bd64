/*
 * Decodes a device's reply to a local-network discovery broadcast into a flat record of public
 * fields, each with a plain getter and setter. parseDataBytes walks the payload with a cursor,
 * reading fixed-width fields in a fixed order. It returns the partly filled record as soon as the
 * next field would run past the end. When the UDP version field reads 4 or more, isTLS turns true,
 * and the serial number and the 16-byte code are passed through decodeByPBKDF2. That method
 * derives a key from the client context's secondary token, salted with the datagram timestamp, and
 * decrypts with AesCipher. Feature bits from the two extension bytes become booleans that callers
 * read through the is… methods.
 */
package com.branoro.iot.msmart.local.broadcast;

import com.branoro.iot.msmart.MSClientContext;
import com.branoro.iot.msmart.common.WifiDatagram;
import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.crypto.AesCipher;

import java.io.Serializable;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Parsing is static and builds a fresh instance. Fields are public and also reachable through
 * setters, so both routes write the same state. Only isFunctionSetEnable and isRegionIdEnable
 * combine two fields when read.
 */
public class MSDeviceScanResult implements Serializable {
    public static final byte DEFAULT_FLAG = (byte) 0x01;

    /**
     * Parsed from hex by ByteUtils.hexToBytes and passed as the third argument of the decrypt call
     * in decodeByPBKDF2.
     */
    public static final String DEFAULT_KEY = "7aa4e56f4f4f04282735a342937073a8";

    /**
     * 第一代配网方式
     */
    public static final int CONFIGURATION_TYPE_FIRST_GENERATION = 0;

    /**
     * 第二代配网方式
     */
    public static final int CONFIGURATION_TYPE_SECOND_GENERATION = 1;

    /**
     * 第三代配网方式
     */
    public static final int CONFIGURATION_TYPE_THIRD_GENERATION = 2;

    /**
     * 第四代配网方式
     */
    public static final int CONFIGURATION_TYPE_FOUR_GENERATION = 3;

    /**
     * 第五代配网方式
     */
    public static final int CONFIGURATION_TYPE_FIVE_GENERATION = 4;

    /**
     * Dotted text built by InetAddress from the first four payload bytes taken in reverse order.
     */
    public String deviceIP;

    public int devicePort;

    public byte identificationReserve;

    /**
     * The two function reserve bytes, copied as they are.
     */
    public byte[] functionReserve;

    /**
     * Both extension bytes stay 0 when the payload ends before them, so every feature flag derived
     * from them also stays false.
     */
    public byte extraHigh = (byte)0x00;

    public byte extraLow = (byte)0x00;

    /**
     * Holds the 32 raw bytes as text at first. When isTLS holds, it is replaced by the decrypted
     * text.
     */
    public String deviceSN;

    public String deviceSSID;

    /**
     * Only the first of its two payload bytes is kept.
     */
    public byte deviceType;

    /**
     * Read from the first two bytes of a six-byte span.
     */
    public short deviceSubType;

    public boolean serverConnected;

    public String protocolVersion;

    public byte[] deviceMAC;

    public int maxTcpCount;

    public int currentTcpCount;

    public byte[] reserve;

    /**
     * Stays -1 until the identification byte is read. Parsed values are only 0 or 1.
     */
    public int identificationType = -1;

    /**
     * Ranges from 0 to 15, taken from the low nibble of the identification byte.
     */
    public int identificationTimeOut = 0;

    /**
     * Set from bit 7 of the low extension byte. It gates isFunctionSetEnable and isRegionIdEnable.
     */
    public boolean enableExtra = false;

    public boolean supportExtraAuth;

    public boolean supportExtraChannel;

    public boolean supportExtraLastErrorCode;

    public byte protocolCode;

    /**
     * Not written by parseDataBytes; only setWifiProVersion sets it, and getConnectWiFiVersion
     * returns it for non-TLS devices.
     */
    public int wifiProVersion;

    public boolean supportReEnterConfig;

    public boolean supportQueryErrorCode;

    public boolean regionIdEnable;

    /**
     * Not filled by parseDataBytes; only setDeviceID writes it.
     */
    public String deviceID;

    public boolean functionSetEnable;

    /**
     * Four bytes from the payload. A value of 4 or more makes isTLS true, which turns on
     * decryption of the SN and of the 16-byte code.
     */
    public int udpVersion;

    /**
     * Not filled by parseDataBytes; only setUdpId writes it.
     */
    public byte[] udpId;

    public boolean legacy = false;

    public boolean ADNSEnable;

    public boolean combinationEnable;

    public int manufacturerCode;

    /**
     * True only when the gateway byte has both bit 0 and bit 7 set.
     */
    public boolean masterGateway = false;


    public boolean supportUdpConfig;

    /**
     * Holds 32 hex characters from 16 bytes when isTLS is false. Under TLS it stays null and tid
     * is set instead.
     */
    public String randomCode;

    public String tid;

    public String environment;

    public String port;

    public int errorCode;

    /**
     * Text in the form year-MM-dd HH:mm:ss:SSS, built from the eight-byte time block.
     */
    public String timeStamp;

    /**
     * Maps each byte to the char with the same unsigned value, so 0xE9 becomes U+00E9 rather than
     * a negative code. It logs the resulting text before returning.
     */
    public static char[] bytesToChars(byte[] valueArray) {
        char[] charArray = new char[valueArray.length];
        for (int i = 0; i < valueArray.length ; i++){
            char chr = (char)(valueArray[i]&0xFF);
            charArray[i] = chr;
        }
        SdkLogger.logInfo("decodeByPBKDF2", "charArray = " + new String(charArray));
        return charArray;
    }

    /**
     * Builds a 16-byte salt from the timestamp and hashes it with sha256. It derives a key from
     * the secondary token over 1024 iterations and keeps only the first 16 bytes of that key. It
     * then decrypts encrypt with that key and DEFAULT_KEY. A null token makes toCharArray throw;
     * parseDataBytes catches that and keeps what it had parsed so far.
     */
    public static byte[] decodeByPBKDF2(byte[] encrypt, byte[] timeStamp){
        // 1. salt
        byte[] salt = new byte[16];
        // A null timestamp leaves the salt zero-filled. A longer one is cut to 16 bytes, and a
        // shorter one is padded with zeros.
        if (timeStamp != null) {
            System.arraycopy(timeStamp, 0, salt, 0, timeStamp.length > 16 ? 16 : timeStamp.length);
        }
        SdkLogger.logInfo("decodeByPBKDF2-timeStamp", "timeStamp = " + ByteUtils.toHex(timeStamp));
        byte[] saltSha = AesCipher.getInstance().sha256(salt);
        SdkLogger.logInfo("decodeByPBKDF2-saltSha", "saltSha = " + ByteUtils.toHex(saltSha));
        // The first 16 bytes of the hash overwrite the salt, so the salt used for key derivation
        // comes from the timestamp but does not equal it.
        System.arraycopy(saltSha, 0, salt, 0, 16);
        SdkLogger.logInfo("decodeByPBKDF2-salt", "salt = " + ByteUtils.toHex(salt));
        // 2. randomcode
        byte[] key = AesCipher.getInstance().pbkdf2(MSClientContext.getInstance().getSecondaryToken().toCharArray(), salt, 1024, 256);
        // Only the first 16 bytes of the derived key are used, so decryption runs with a 128-bit
        // key.
        byte[] finalKey = new byte[16];
        System.arraycopy(key, 0, finalKey, 0, 16);
        SdkLogger.logInfo("decodeByPBKDF2-key", "key length = " + key.length);
        SdkLogger.logInfo("decodeByPBKDF2", "finalKey length = " + finalKey.length);
        // 3. decode
        byte[] decode = AesCipher.getInstance().decrypt(encrypt, finalKey
            , ByteUtils.hexToBytes(DEFAULT_KEY));
        SdkLogger.logDebug("decodeByPBKDF2", "result length = " + decode.length);

        ByteUtils.toHex(new String(ByteUtils.hexToBytes("d04bfd2583068da3473aa2dc4b17050a88176fb7bf2e634518711f270d2ef4ca4c38112bc086daf6d6fce822cc99416ce0072f50a5dbf22cb2ef6fa34b52bec4"),
                StandardCharsets.ISO_8859_1).getBytes(StandardCharsets.ISO_8859_1));
        return decode;
    }

    /**
     * Returns null only for a null payload; any other input yields a record filled as far as the
     * payload reaches. Each field must fit whole before it is read. curPos then advances by the
     * field's width, which for some fields is more than the bytes actually used. timeStamp matters
     * only as salt input when isTLS holds.
     */
    public static MSDeviceScanResult parseDataBytes(byte[] payload, byte[] timeStamp) {

        if (payload == null) {
            return null;
        }
        MSDeviceScanResult dsr = new MSDeviceScanResult();
        int curPos = 0;
        // Keeps the raw SN bytes, because whether they need decrypting is known only once the UDP
        // version field, further on, has been read.
        byte[] encryptData = null;
        try {
            // 数据不足时停止解析，之后的字段保持默认值
            //ip
            if (payload.length >= curPos + 4) {
                // The address is stored low byte first. Payload bytes 0x01, 0x02, 0xA8, 0xC0 give
                // 192.168.2.1.
                InetAddress ipAddr = InetAddress.getByAddress(new byte[]{payload[3], payload[2], payload[1], payload[0]});
                dsr.setDeviceIP(ipAddr.getHostAddress());
                curPos += 4;
            } else {
                return dsr;
            }
            //port
            if (payload.length >= curPos + 4) {
                // The port takes four bytes, converted by ByteUtils.bytesToInt.
                dsr.setDevicePort(ByteUtils.bytesToInt(Arrays.copyOfRange(payload, curPos, curPos + 4)));
                curPos += 4;
            } else {
                return dsr;
            }
            //SN
            if (payload.length >= curPos + 32) {
                encryptData = Arrays.copyOfRange(payload, curPos, curPos + 32);
                // Decoded with the platform default charset.
                dsr.setDeviceSN(new String(encryptData));
                curPos += 32;
            } else {
                return dsr;
            }
            byte bssidLen = 0;
            if (payload.length >= curPos + 1) {
                // If the payload ends at the length byte, bssidLen stays 0 but curPos still
                // advances. The SSID check then needs one more byte than exists, so parsing stops
                // there.
                bssidLen = payload[curPos];
            }
            curPos += 1;
            //bssidLen
            if (payload.length >= curPos + bssidLen) {
                byte[] ssidBytes = Arrays.copyOfRange(payload, curPos, curPos + bssidLen);
                dsr.setDeviceSSID(new String(ssidBytes));
                curPos += bssidLen;
            } else {
                return dsr;
            }
            // 标识
            if (payload.length >= curPos + 1) {
                // Bit 4 gives the type and the low nibble gives the timeout; bits 5 to 7 are
                // ignored. For example, 0x35 gives type 1 and timeout 5.
                byte identification = payload[curPos];
                //标识类型
                dsr.setIdentificationType((identification >> 4) & 0x1);
                //标识超时时间
                dsr.setIdentificationTimeOut(identification & 0xf);
                curPos += 1;
            } else {
                return dsr;
            }
            // 预留
            if (payload.length >= curPos + 1) {
                dsr.setIdentificationReserve(payload[curPos]);
                curPos += 1;
            } else {
                return dsr;
            }
            // 扩展字段低字节
            if (payload.length >= curPos + 1) {
                dsr.setExtraLow(payload[curPos]);
                // Masked to the range 0 to 255, so the shift below sees the unsigned value.
                int tmpLow = payload[curPos] & 0xFF;
                // 是否支持扩展字段0.使能bit
                int tempEnableByte = (tmpLow >> 6) & 0x02;
                // Shifting right by 6 and masking with 0x02 tests bit 7. For 0x85 the result is
                // 0x02, so enableExtra is true; for 0x45 it is 0x00.
                if (tempEnableByte == 0x02) {
                    dsr.setEnableExtra(true);
                }else{
                    dsr.setEnableExtra(false);
                }

                // 是否支持扩展字段0.鉴权功能
                int tempAuthByte = tmpLow & 0x01;
                // Bits 0 to 5 map one each to auth, channel, last error code, re-enter config,
                // query error code and region ID. For example, 0x85 sets auth and last error code;
                // bit 6 is not read.
                if (tempAuthByte == 0x01) {
                    dsr.setSupportExtraAuth(true);
                }else{
                    dsr.setSupportExtraAuth(false);
                }

                // 是否支持扩展字段0.通道
                int tempChannelByte = tmpLow & 0x02;
                if (tempChannelByte == 0x02) {
                    dsr.setSupportExtraChannel(true);
                }else{
                    dsr.setSupportExtraChannel(false);
                }

                // 是否支持扩展字段0.设备最后一次错误码
                int tempErrorCodeByte = tmpLow & 0x04;
                if (tempErrorCodeByte == 0x04) {
                    dsr.setSupportExtraLastErrorCode(true);
                }else{
                    dsr.setSupportExtraLastErrorCode(false);
                }

                // 是否支持重新进入配网
                int tempReEnterByte = tmpLow & 0x08;
                if (tempReEnterByte == 0x08) {
                    dsr.setSupportReEnterConfig(true);
                }else{
                    dsr.setSupportReEnterConfig(false);
                }

                // 是否支持查询错误码
                int tempQueryErrorCodeByte = tmpLow & 0x10;
                if (tempQueryErrorCodeByte == 0x10) {
                    dsr.setSupportQueryErrorCode(true);
                }else{
                    dsr.setSupportQueryErrorCode(false);
                }

                // 是否支持区域ID
                int tempRegionBit = tmpLow & 0x20;
                // Stored as read, but isRegionIdEnable also requires enableExtra.
                if (tempRegionBit == 0x20) {
                    dsr.setRegionIdEnable(true);
                }else{
                    dsr.setRegionIdEnable(false);
                }
                // The cursor moves only after every flag of this byte has been set.
                curPos += 1;
            } else {
                return dsr;
            }

            //扩展字段高字节
            if (payload.length >= curPos + 1) {
                dsr.setExtraHigh(payload[curPos]);
                // Bits 0, 1, 3 and 4 are read; bit 2 and bits 5 to 7 are not. For example, 0x19
                // sets function set, ADNS and combination, and leaves UDP config false.
                int tmpHigh = payload[curPos] & 0xFF;
                // 是否支持扩展字段1.连控指令
                int tempFunSetSetBit = tmpHigh & 0x01;
                if (tempFunSetSetBit == 0x01) {
                    // Stored as read, but isFunctionSetEnable also requires enableExtra.
                    dsr.setFunctionSetEnable(true);
                }else{
                    dsr.setFunctionSetEnable(false);
                }

                // 是否支持扩展字段1.局域网内udp链接
                int tempUdpBit = tmpHigh & 0x02;
                if (tempUdpBit == 0x02) {
                    dsr.setSupportUdpConfig(true);
                }else{
                    dsr.setSupportUdpConfig(false);
                }

                // 是否支持ADNS
                int tempAdaptiveBit = tmpHigh & 0x08;
                if (tempAdaptiveBit == 0x08) {
                    dsr.setADNSEnable(true);
                }else{
                    dsr.setADNSEnable(false);
                }

                // 是否组合控制
                int tempCombinationBit = tmpHigh & 0x10;
                if (tempCombinationBit == 0x10) {
                    // setComplexEnable writes the combinationEnable field.
                    dsr.setComplexEnable(true);
                }else{
                    dsr.setComplexEnable(false);
                }
                curPos += 1;
            } else {
                return dsr;
            }
            //UDP VER
            if (payload.length >= curPos + 4) {
                dsr.setUdpVersion(ByteUtils.bytesToInt(Arrays.copyOfRange(payload, curPos, curPos + 4)));
                curPos += 4;
                // SN decryption waits until here because isTLS depends on the version just read.
                // If decryption throws, the catch below leaves the raw SN text in place.
                if(dsr.isTLS()){
                    dsr.setDeviceSN(new String(MSDeviceScanResult.decodeByPBKDF2(encryptData, timeStamp)));
                }
            } else {
                return dsr;
            }

            //Protocol
            if (payload.length >= curPos + 1) {
                dsr.setProtocolCode(payload[curPos]);
                curPos += 1;
            } else {
                return dsr;
            }

            //功能保留字
            if (payload.length >= curPos + 2) {
                dsr.setFunctionReserve(Arrays.copyOfRange(payload, curPos, curPos + 2));
                curPos += 2;
            } else {
                return dsr;
            }

            //是否主网关
            if (payload.length >= curPos + 1) {
                // Both bit 0 and bit 7 must be set: 0x81 and 0xFF count, while 0x80 and 0x01 do
                // not.
                dsr.masterGateway = ((payload[curPos] & 0x81) == 0x81) ? true : false;
                curPos += 1;
            } else {
                return dsr;
            }

            //生产厂家编码
            if (payload.length >= curPos + 2) {
                // The two bytes fill the first two slots of a four-byte array, with zeros after
                // them. The result therefore depends on the byte order ByteUtils.bytesToInt uses.
                dsr.setManufacturerCode(ByteUtils.bytesToInt( new byte[]{payload[curPos], payload[curPos + 1], (byte)0x00, (byte)0x00}));
                curPos += 2;
            } else {
                return dsr;
            }

            //设备类型
            if (payload.length >= curPos + 2) {
                // Only the first of the two bytes is kept, but the cursor skips both.
                dsr.setDeviceType(payload[curPos]);
                curPos += 2;
            } else {
                return dsr;
            }

            //sub设备类型
            if (payload.length >= curPos + 6) {
                // Reads two bytes but consumes six, so the other four are skipped.
                dsr.setDeviceSubType(ByteUtils.bytesToShort(new byte[]{payload[curPos], payload[curPos + 1]}));
                curPos += 6;
            } else {
                return dsr;
            }

            //MAC Address
            if (payload.length >= curPos + 6) {
                dsr.setDeviceMAC(Arrays.copyOfRange(payload, curPos, curPos + 6));
                curPos += 6;
            } else {
                return dsr;
            }

            //协议版本
            if (payload.length >= curPos + 6) {
                // ByteUtils.bytesToVersion turns the six bytes into the version text.
                dsr.setProtocolVersion(ByteUtils.bytesToVersion(Arrays.copyOfRange(payload, curPos, curPos + 6)));
                curPos += 6;
            } else {
                return dsr;
            }

            //设备连接服务器状态
            if (payload.length >= curPos + 1) {
                // Only a value of exactly 1 counts as connected; any other byte gives false.
                dsr.setServerConnected(payload[curPos] == 0x1 ? true : false);
                curPos += 1;
            } else {
                return dsr;
            }

            //最大连接数量、当前连接数量
            if (payload.length >= curPos + 2) {
                // Each count is a single byte widened with its sign, so values from 0x80 upward
                // become negative ints.
                dsr.setMaxTcpCount(payload[curPos]);
                dsr.setCurrentTcpCount(payload[curPos + 1]);
                curPos += 2;
            } else {
                return dsr;
            }
            //TLS时为加密的tid，否则为随机码
            if (payload.length >= curPos + 16) {
                byte[] randomCodeStr = Arrays.copyOfRange(payload, curPos, curPos + 16);
                // Under TLS the 16 bytes are decrypted into tid and randomCode stays null.
                // Otherwise they become 32 hex characters in randomCode and tid stays null.
                if (dsr.isTLS()) {
                    dsr.setTid(new String(MSDeviceScanResult.decodeByPBKDF2(randomCodeStr, timeStamp)));
                } else {
                    dsr.setRandomCode(ByteUtils.toHex(randomCodeStr));
                }
                curPos += 16;
            } else {
                return dsr;
            }
            if (payload.length >= curPos + 2) {
                // Two bytes decoded as text with the platform default charset.
                dsr.setEnvironment(new String(Arrays.copyOfRange(payload, curPos, curPos + 2)));
                curPos += 2;
            } else {
                return dsr;
            }
            if (payload.length >= curPos + 2) {
                // This two-byte value is kept as decimal text and is separate from the int
                // devicePort read near the start.
                dsr.setPort(String.valueOf(ByteUtils.bytesToInt(Arrays.copyOfRange(payload, curPos, curPos + 2))));
                curPos += 2;
            } else {
                return dsr;
            }
            if (payload.length >= curPos + 1) {
                // Stored as a signed byte widened to int.
                dsr.setErrorCode(payload[curPos]);
                curPos += 1;
            } else {
                return dsr;
            }
            //时间戳
            if (payload.length >= curPos + 8) {
                // The time block needs 8 bytes: a low byte, then a byte split into 6 bits of
                // seconds and 2 bits that join the low byte, then minute, hour, day, month, year
                // low and year high.
                byte secondLow;
                byte secondHigh;
                secondLow = payload[curPos];
                curPos += 1;
                // Takes the first six characters of the binary text of the split byte as seconds.
                // With eight-digit text, 0xA1 = 10100001 gives 101000, which is 40.
                secondHigh = ByteUtils.binaryToByte("00" + ByteUtils.toBinary(payload[curPos]).substring(0, 6));
                // The split byte's last two bits, padded to a byte, join secondLow in a
                // two-element array for bytesToInt, giving a millisecond value from ten bits.
                int msLow = ByteUtils.bytesToInt(new byte[]{secondLow, ByteUtils.binaryToByte("000000" + ByteUtils.toBinary(payload[curPos]).substring(6, 8))});
                byte minute = payload[curPos+1];
                byte hour = payload[curPos+2];
                byte day = payload[curPos+3];
                int month = payload[curPos+4];
                // One is added to the month byte, so a stored 0 prints as 01.
                month = month + 1;
                byte yearLow = payload[curPos+5];
                byte yearHigh = payload[curPos+6];
                // The year is split into two base-100 digits. For example, yearLow 24 and yearHigh
                // 20 give 2024.
                int year = yearLow + 100 * yearHigh;
                // Yields text such as 2024-03-05 14:07:40:123.
                dsr.setTimeStamp(year + "-" + String.format("%02d", month) + "-" + String.format("%02d", day)
                    + " " + String.format("%02d", hour) + ":" + String.format("%02d", minute) + ":" + String.format("%02d", secondHigh)
                    + ":" + String.format("%03d", msLow));
                // Seven bytes on top of the one consumed above, eight in all.
                curPos += 7;
            } else {
                return dsr;
            }
            if (payload.length >= curPos + 4) {
                // The final field is optional; without it, the record returns complete up to the
                // time block.
                dsr.setReserve(Arrays.copyOfRange(payload, curPos, curPos + 4));
                curPos += 4;
            }
        }catch (Exception e){
            // Any exception, such as from InetAddress or from decryption, is printed. The partly
            // filled record is still returned below, so this path never yields null.
            e.printStackTrace();
        }
        return dsr;
    }

    /**
     * TLS devices always report CONFIGURATION_TYPE_FOUR_GENERATION (3). Other devices report
     * wifiProVersion, which defaults to 0, the same as CONFIGURATION_TYPE_FIRST_GENERATION.
     */
    public int getConnectWiFiVersion() {
        if(isTLS()) {
            return CONFIGURATION_TYPE_FOUR_GENERATION;
        } else {
            return getWifiProVersion();
        }
    }

    /**
     * 获取当前连接数量
     *
     * @return 当前连接数量
     */
    public int getCurrentTcpCount() {
        return currentTcpCount;
    }

    /**
     * 获取设备ID
     *
     * @return 设备ID
     */
    public String getDeviceID() {
        return deviceID;
    }

    /**
     * 获取设备IP
     *
     * @return 设备IP
     */
    public String getDeviceIP() {
        return deviceIP;
    }

    /**
     * 获取设备MAC地址
     *
     * @return 设备MAC地址
     */
    public byte[] getDeviceMAC() {
        return deviceMAC;
    }

    /**
     * 获取设备端口号
     *
     * @return 设备端口号
     */
    public int getDevicePort() {
        return devicePort;
    }

    /**
     * 获取设备SN码
     *
     * @return 设备SN码
     */
    public String getDeviceSN() {
        return deviceSN;
    }

    /**
     * 获取设备SSID
     *
     * @return 设备SSID
     */
    public String getDeviceSSID() {
        return deviceSSID;
    }

    /**
     * 获取设备subtype
     *
     * @return subtype
     */
    public short getDeviceSubType() {
        return deviceSubType;
    }

    /**
     * 获取设备类型
     *
     * @return 设备类型
     */
    public byte getDeviceType() {
        return deviceType;
    }

    public boolean isEnableExtra() {
        return enableExtra;
    }

    public boolean isSupportExtraAuth() {
        return supportExtraAuth;
    }

    public boolean isSupportExtraChannel() {
        return supportExtraChannel;
    }

    public boolean isFunctionSetEnable() {
        // True only when both the function set bit of the high byte and bit 7 of the low byte were
        // set.
        return functionSetEnable && enableExtra;
    }

    public boolean isSupportUdpConfig() {
        return supportUdpConfig;
    }

    public boolean isSupportExtraLastErrorCode() {
        return supportExtraLastErrorCode;
    }

    /**
     * 获取扩展字段高字节
     *
     * @return 扩展字段高字节
     */
    public byte getExtraHigh() {
        return extraHigh;
    }

    public byte getExtraLow() {
        return extraLow;
    }

    /**
     * 获取功能保留字
     *
     * @return 保留字
     */
    public byte[] getFunctionReserve() {
        return functionReserve;
    }

    /**
     * 获取标识字段保留字
     *
     * @return 保留字
     */
    public byte getIdentificationReserve() {
        return identificationReserve;
    }

    /**
     * 获取标识超时时间
     *
     * @return 标识超时时间
     */
    public int getIdentificationTimeOut() {
        return identificationTimeOut;
    }

    /**
     * 获取标识类型
     *
     * @return 标识类型
     */
    public int getIdentificationType() {
        return identificationType;
    }

    /**
     * 获取生产厂家编码
     *
     * @return 生产厂家编码
     */
    public int getManufacturerCode() {
        return manufacturerCode;
    }

    /**
     * 获取最大连接数量
     *
     * @return 最大连接数量
     */
    public int getMaxTcpCount() {
        return maxTcpCount;
    }

    public byte getProtocolCode() {
        return protocolCode;
    }

    /**
     * 获取协议版本
     *
     * @return 协议版本
     */
    public String getProtocolVersion() {
        return protocolVersion;
    }

    /**
     * 获取保留字
     *
     * @return 保留字
     */
    public byte[] getReserve() {
        return reserve;
    }

    public String getRandomCode() {
        return randomCode;
    }

    public String getTid() {
        return tid;
    }

    public boolean isTLS() {
        // While the UDP version field has not been parsed, udpVersion is 0, so this is false.
        return getUdpVersion() >= 4;
    }

    // 解析消息内容，返回新的结果对象
    public MSDeviceScanResult parseDataBytes(WifiDatagram message) {
        // Ignores this instance and returns a new record. A null message throws before parsing
        // starts.
        return parseDataBytes(message.getPayload(), message.getTimestamp());
    }

    public int getWifiProVersion() {
        return wifiProVersion;
    }

    public boolean isSupportReEnterConfig() {
        return supportReEnterConfig;
    }

    public boolean isSupportQueryErrorCode() {
        return supportQueryErrorCode;
    }

    public boolean isRegionIdEnable() {
        // The region bit alone is not enough. For example, a low byte of 0x20 sets regionIdEnable,
        // but this still returns false until bit 7 is also set.
        return regionIdEnable && enableExtra;
    }

    public int getUdpVersion() {
        return udpVersion;
    }

    public byte[] getUdpId() {
        return udpId;
    }

    public boolean isLegacy() {
        return legacy;
    }

    public String getEnvironment() {
        return environment;
    }

    public String getPort() {
        return port;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public boolean isServerConnected() {
        return serverConnected;
    }

    public boolean isADNSEnable() {
        return ADNSEnable;
    }

    public boolean isCombinationEnable() {
        return combinationEnable;
    }

    public boolean isMasterGateway() {
        return masterGateway;
    }

    /**
     * 设置是否组合控制
     *
     * @param isComplexEnablea 是否组合控制
     */
    public void setComplexEnable(boolean isComplexEnablea) {
        this.combinationEnable = isComplexEnablea;
    }

    /**
     * 设置是否支持ADNS
     *
     * @param isAutoEnable 是否支持ADNS
     */
    public void setADNSEnable(boolean isAutoEnable) {
        this.ADNSEnable = isAutoEnable;
    }

    /**
     * 设置当前连接数量
     *
     * @param currentTcpCount 当前连接数量
     */
    public void setCurrentTcpCount(int currentTcpCount) {
        this.currentTcpCount = currentTcpCount;
    }

    /**
     * 设置设备ID
     *
     * @param deviceID 设备ID
     */
    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    /**
     * 设置设备IP
     *
     * @param deviceIP 设备IP
     */
    public void setDeviceIP(String deviceIP) {
        this.deviceIP = deviceIP;
    }

    /**
     * 设置设备MAC地址
     *
     * @param deviceMAC 设备MAC地址
     */
    public void setDeviceMAC(byte[] deviceMAC) {
        this.deviceMAC = deviceMAC;
    }

    /**
     * 设置设备端口号
     *
     * @param devicePort 设备端口号
     */
    public void setDevicePort(int devicePort) {
        this.devicePort = devicePort;
    }

    /**
     * 设置设备SN码
     *
     * @param deviceSN 设备SN码
     */
    public void setDeviceSN(String deviceSN) {
        this.deviceSN = deviceSN;
    }

    /**
     * 设置设备SSID
     *
     * @param deviceSSID 设备SSID
     */
    public void setDeviceSSID(String deviceSSID) {
        this.deviceSSID = deviceSSID;
    }

    /**
     * 设置子设备类型
     *
     * @param deviceSubType 子设备类型
     */
    public void setDeviceSubType(short deviceSubType) {
        this.deviceSubType =deviceSubType;
    }

    /**
     * 设置设备类型
     *
     * @param deviceType 设备类型
     */
    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    public void setEnableExtra(boolean enableExtra) {
        this.enableExtra = enableExtra;
    }

    public void setSupportExtraAuth(boolean supportExtraAuth) {
        this.supportExtraAuth = supportExtraAuth;
    }

    public void setSupportExtraChannel(boolean supportExtraChannel) {
        this.supportExtraChannel = supportExtraChannel;
    }

    public void setFunctionSetEnable(boolean functionSetEnable) {
        this.functionSetEnable = functionSetEnable;
    }

    public void setSupportUdpConfig(boolean supportUdpConfig) {
        this.supportUdpConfig = supportUdpConfig;
    }

    public void setSupportExtraLastErrorCode(boolean supportExtraLastErrorCode) {
        this.supportExtraLastErrorCode = supportExtraLastErrorCode;
    }

    /**
     * 设置扩展字段高字节
     *
     * @param extraHigh 扩展字段高字节
     */
    public void setExtraHigh(byte extraHigh) {
        this.extraHigh = extraHigh;
    }

    public void setExtraLow(byte extraLow) {
        this.extraLow = extraLow;
    }

    /**
     * 设置功能保留字
     *
     * @param functionReserve 保留字
     */
    public void setFunctionReserve(byte[] functionReserve) {
        this.functionReserve = functionReserve;
    }

    /**
     * 设置标识字段保留字
     *
     * @param identificationReserve 保留字
     */
    public void setIdentificationReserve(byte identificationReserve) {
        this.identificationReserve = identificationReserve;
    }

    /**
     * 设置标识超时时间
     *
     * @param identificationTimeOut 标识超时时间
     */
    public void setIdentificationTimeOut(int identificationTimeOut) {
        this.identificationTimeOut = identificationTimeOut;
    }

    /**
     * 设置标识类型
     *
     * @param identificationType 标识类型
     */
    public void setIdentificationType(int identificationType) {
        this.identificationType = identificationType;
    }

    /**
     * 设置生产厂家编码
     *
     * @param manufacturerCode 生产厂家编码
     */
    public void setManufacturerCode(int manufacturerCode) {
        this.manufacturerCode = manufacturerCode;
    }

    /**
     * 设置最大连接数量
     *
     * @param maxTcpCount 最大连接数量
     */
    public void setMaxTcpCount(int maxTcpCount) {
        this.maxTcpCount = maxTcpCount;
    }

    public void setProtocolCode(byte protocolCode) {
        this.protocolCode = protocolCode;
    }

    /**
     * 设置协议版本
     *
     * @param protocolVersion 协议版本
     */
    public void setProtocolVersion(String protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public void setSupportReEnterConfig(boolean supportReEnterConfig) {
        this.supportReEnterConfig = supportReEnterConfig;
    }

    public void setSupportQueryErrorCode(boolean queryErrorCodeEnable) {
        this.supportQueryErrorCode = queryErrorCodeEnable;
    }

    public void setRegionIdEnable(boolean regionIdEnable) {
        this.regionIdEnable = regionIdEnable;
    }

    /**
     * 设置保留字
     *
     * @param reserve 保留字
     */
    public void setReserve(byte[] reserve) {
        this.reserve = reserve;
    }

    public void setRandomCode(String randomCode) {
        this.randomCode = randomCode;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setLegacy(boolean legacy) {
        this.legacy = legacy;
    }

    public void setServerConnected(boolean serverConnected) {
        this.serverConnected = serverConnected;
    }

    public void setUdpVersion(int udpVersion) {
        this.udpVersion = udpVersion;
    }

    public void setUdpId(byte[] udpId) {
        this.udpId = udpId;
    }

    public void setWifiProVersion(int wifiProVersion) {
        this.wifiProVersion = wifiProVersion;
    }

    @Override
    public String toString() {
        // Lists only a subset of fields and appends Object's toString of this instance.
        return "MSDeviceScanResult11{" +
            ", deviceID='" + deviceID + '\'' +
            ", deviceSSID='" + deviceSSID + '\'' +
            ", deviceType=" + deviceType +
            ", deviceSubType=" + deviceSubType +
            ", udpVersion='" + udpVersion + '\'' +
            ", isMasterGateway=" + masterGateway +
            ", currentTcpCount=" + currentTcpCount +
            ", identificationReserve=" + identificationReserve +
            ", enableExtra=" + enableExtra +
            ", isSupportExtraAuth=" + supportExtraAuth +
            ", isSupportExtraChannel=" + supportExtraChannel +
            ", isSupportUdpConfig=" + supportUdpConfig +
            ", isSupportExtraLastErrorCode=" + supportExtraLastErrorCode +
            ", extraHigh=" + extraHigh +
            ", isLegacy=" + legacy +
            ", udpId=" + ByteUtils.toHex(udpId) +
            ", isADNSEnable=" + ADNSEnable +
            ", isCombinationEnable=" + combinationEnable +
            "} " + super.toString();
    }
}
