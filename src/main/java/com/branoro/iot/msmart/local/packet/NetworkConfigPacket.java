/*
 * Builds the byte body of a network-provisioning message sent to a device, from the public fields
 * the constructor sets. getBytes makes two passes over the same conditions: first it adds up the
 * total length, then it writes the fields in the same order into an array of exactly that size.
 * Any field added to one pass must be added to the other under the same condition, or the writes
 * overrun the array or leave unused zero bytes at the end. The layout is a 16-byte device ID, four
 * length-prefixed fields (UTF-8 SSID, password, MAC, GBK SSID), a few single bytes, then optional
 * tag-length-value records tagged 0x02 to 0x0A. Values such as -1, 0x80, 0 and null turn those
 * records off.
 */
package com.branoro.iot.msmart.local.packet;

import android.text.TextUtils;

import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.common.utils.SdkLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

/**
 * 组装向设备发送的配网消息数据。
 */
public class NetworkConfigPacket extends Packet {

    public static final String TAG = "e";

    //MAC地址字符串转化为byte[]后的长度
    public static final int MAC_LENGTH = 6;
    /**
     * Used only for the first SSID copy; the second SSID copy is encoded in GBK.
     */
    public static final String CHARSET_NAME = "UTF-8";
    //私有字段1：配网协议版本号
    public static final int PROTOCOL_VERSION = 1;
    //私有字段2：消息类型
    public static final int MSG_TYPE = 1;
    //私有字段2：子消息类型
    public static final int SUB_TYPE = 1;
    //设备SN标志的长度
    public static final int DEVICE_ID_LENGTH = 16;
    //数据加密标志
    public static final int ENCRYPTION_FLAG = 1;
    //私有字段6：是否使用加密
    public boolean useEncryption = true;
    //私有字段8：auto信息（当设备支持私钥协商时必填）：key 密码
    public String keyPassword = null;
    //私有字段9：auto信息（当设备支持私钥协商时必填）：加密类型
    public byte securityType = (byte) 0x80;
    //私有字段11：auto信息（当设备支持私钥协商时必填）：key数量
    public int keyIndex = 0;
    //私有字段12：auto信息（当设备支持私钥协商时必填）：key
    public byte[] key = null;
    //私有字段13：云服务器注册token
    public String token;
    //私有字段14：时间戳
    public int timeZone = -1;
    //私有字段14：时区修正方式
    public byte tzFlag = (byte) 0x80;
    //私有字段15：云服务器端口
    public int port = -1;
    //私有字段16：设备服务器IP地址
    public int ipFlag = -1;
    //私有字段17：设备服务器域名
    public String domain;
    //私有字段18：设备服务器域名端口
    public int domainPort;
    //私有字段19：adns IP信息
    public List<String> dnsServers;
    /**
     * wifi网络SSID。
     */
    public String ssid;
    /**
     * wifi网络密码。
     */
    public String password;
    /**
     * 本机MAC地址。
     */
    public String mac;
    /**
     * 设备SN标志。
     */
    public byte[] deviceId;
    /**
     * 私有字段3：设备是否支持高级protocol。
     */
    public int msgType;
    /**
     * 是否对报文加密。
     */
    public boolean encrypted;

    /**
     * Every instance field, defaults included, is replaced by an argument, so callers must pass
     * the off values (-1, 0x80, null, 0) themselves to leave optional records out.
     */
    public NetworkConfigPacket(String ssid, String password, String mac, byte[] deviceId, int msgType, boolean encrypted,
                        boolean useEncryption, String keyPassword, byte securityType, int keyIndex, byte[] key,
                        String token, int timeZone, int port, byte tzFlag, int ipFlag, String domain, int domainPort,
                        List<String> dnsServers) {
        this.ssid = ssid;
        this.password = password;
        this.mac = mac;
        this.deviceId = deviceId;
        this.msgType = msgType;
        this.encrypted = encrypted;
        this.useEncryption = useEncryption;
        this.keyPassword = keyPassword;
        this.securityType = securityType;
        this.keyIndex = keyIndex;
        this.key = key;
        this.token = token;
        this.timeZone = timeZone;
        this.port = port;
        this.tzFlag = tzFlag;
        this.ipFlag = ipFlag;
        this.domain = domain;
        this.domainPort = domainPort;
        this.dnsServers = dnsServers;
    }

    /**
     * 获取配网数据。
     *
     * @return 配网字节码
     */
    @Override
    public final byte[] getBytes() {
        // The UTF-8 SSID fills private field 1; a null or empty SSID keeps length 0, so only a
        // zero length byte is written.
        int ssidBytesLength = 0;
        byte[] ssidBytes = null;
        if (!TextUtils.isEmpty(ssid)) {
            try {
                ssidBytes = ssid.getBytes(CHARSET_NAME);
                ssidBytesLength = ssidBytes.length;
            } catch (UnsupportedEncodingException e) {
                SdkLogger.logError(TAG, e.getMessage());
                // A null return means no packet at all; every Java platform must support UTF-8, so
                // this branch is not expected to run.
                return null;
            }
        }

        // The same SSID in GBK fills private field 4; unlike the UTF-8 copy, an encoding failure
        // only logs and leaves this field empty instead of aborting.
        int ssidBytesGBKLength = 0;
        byte[] ssidBytesGBK = null;
        if (!TextUtils.isEmpty(ssid)) {
            try {
                ssidBytesGBK = ssid.getBytes("GBK");
                ssidBytesGBKLength = ssidBytesGBK.length;
            } catch (Exception e) {
                SdkLogger.logError(TAG, e.getMessage());
                ssidBytesGBKLength = 0;
            }
        }

        // Password length counts the default-charset bytes that are copied.
        byte[] passwordBytes = TextUtils.isEmpty(password) ? null : password.getBytes();
        int passwordLength = passwordBytes == null ? 0 : passwordBytes.length;
        // A present MAC always takes a fixed 6 bytes, because exactly MAC_LENGTH bytes of the
        // macToBytes output are copied later.
        int macLength = TextUtils.isEmpty(mac) ? 0 : MAC_LENGTH;

        // 17 covers the 16-byte device ID plus the SSID length byte; each 1 is the length byte of
        // the password, MAC and GBK SSID. Example: SSID "home", password "12345678" and a MAC give
        // 17+4+1+8+1+6+1+4 = 42.
        int length = 17 + ssidBytesLength + 1 + passwordLength + 1 + macLength + 1 + ssidBytesGBKLength;

        int index;

        //私有字段3：设备是否支持高级protocol，1个字节
        if (encrypted) {
            // The msgType byte exists only when encrypted is true; the writer tests the same flag.
            length += 1;
        }
        //配网协议版本号、子消息类型、是否加密各1个字节
        length += 3;
        // 当设备支持私钥协商时
        if (keyPassword != null && securityType != (byte) 0x80 && keyIndex != 0 && key != null) {
            // Record 0x02 holds two keyPassword bytes, securityType, keyIndex and the key; with
            // its tag and length byte that is passwordLen + 2, e.g. keyIndex 2 gives 12 + 2 = 14.
            // key must therefore hold exactly keyIndex*4 bytes.
            int passwordLen = keyIndex * 4 + 4;
            length += passwordLen + 2; //私有字段8,9,10,11,12长度
        }
        //云服务器
        if(port>0){
            // Record 0x03: tag, length byte 4 and four port bytes.
            length = length+6;
        }

        // Records 0x04 (token), 0x05 (2-byte time zone) and 0x06 (1-byte tzFlag) appear together
        // or not at all: three tags, three length bytes, the token, 2 and 1, so token.length() +
        // 9.
        if ( !TextUtils.isEmpty(token) && timeZone>0 && tzFlag != (byte) 0x80) {
            //私有字段13，14的长度
            length += token.length() + 2 + 2 + 2 + 3;
        }
        //设备服务器IP/Domain
        byte[] encodedAdns = null;
        int dnsCount = 0;
        // ipFlag >= 0 enables record 0x07 (tag, length 3, three value bytes); the -1 default also
        // disables both server records below.
        if (ipFlag >=0 ) {
            length += 5;    //私有字段16,17
            //设备服务器域名端口
            if (!TextUtils.isEmpty(domain) && domainPort >=0  && dnsServers==null) {
                // Domain record 0x08 (tag, length, domain bytes) plus port record 0x09 (tag,
                // length 2, two bytes). This branch needs dnsServers to be null and the DNS branch
                // needs an empty domain, so at most one of them is emitted.
                length += domain.getBytes().length + 2 + 2 + 2; //私有字段,18,21,22
            }
            //adns DNS IP,最多4个16进制地址，即16个字节
            if (dnsServers!=null && dnsServers.size()>0 && domainPort >=0 && TextUtils.isEmpty(domain)) {
                // Only the first four servers are used; six entries give dnsCount 4.
                dnsCount = dnsServers.size() > 4 ? 4 : dnsServers.size();
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                for (int i = 0; i < dnsCount; i++) {
                    try {
                        // getByName parses an IP literal directly and may do a name lookup for a
                        // hostname. An entry that fails is logged and skipped, yet dnsCount still
                        // counts it.
                        InetAddress ia = InetAddress.getByName(dnsServers.get(i));
                        byte[] ip = ia.getAddress();
                        bo.write(ip);
                    }catch (UnknownHostException e) {
                        SdkLogger.logError(TAG, e.getMessage());
                    }catch (IOException e) {
                        SdkLogger.logError(TAG, e.getMessage());
                    }
                }
                byte[] addr = bo.toByteArray();
                // The concatenated address bytes go to ByteUtils.encodeAddresses; only the length
                // of its output affects the sizing.
                encodedAdns = ByteUtils.encodeAddresses(addr);
                try {
                    bo.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                if (encodedAdns!=null) {
                    if (encodedAdns.length > 0) {
                        // Five overhead bytes: tag 0x0A, length byte, two domainPort bytes and the
                        // count byte.
                        length += encodedAdns.length + 5;    //私有字段17,18, 19,20,21
                    }
                }
            }
        }
        // deviceId must have at least 16 bytes, since exactly 16 are copied to offset 0 next.
        byte[] result = new byte[length];

        //写入data
        System.arraycopy(deviceId, 0, result, 0, 16);

        //写入私有字段1：ssid
        int clearValueIndex = 0;
        // Each length is cast to one byte, so it must stay at or below 255; a 200-byte SSID is
        // stored as 0xC8.
        result[16] = (byte) (ssidBytesLength);
        clearValueIndex += 16 + 1;
        if (ssidBytesLength > 0) {
            System.arraycopy(ssidBytes, 0, result, clearValueIndex, ssidBytesLength);
        }
        // clearValueIndex is moved past the next field's length byte, which is then written at
        // clearValueIndex - 1. In the example: password length at 21, password 22..29, MAC length
        // 30, MAC 31..36, GBK length 37, GBK SSID 38..41.
        clearValueIndex = clearValueIndex + ssidBytesLength + 1;

        //写入私有字段2：密码长度
        result[clearValueIndex - 1] = (byte) (passwordLength);
        if (passwordLength > 0) {
            System.arraycopy(passwordBytes, 0, result, clearValueIndex, passwordLength);
        }
        clearValueIndex = clearValueIndex + passwordLength + 1;

        // 写入私有字段3：mac地址
        result[clearValueIndex - 1] = (byte) (macLength);
        if (macLength > 0) {
            System.arraycopy(ByteUtils.macToBytes(mac), 0, result, clearValueIndex, MAC_LENGTH);
        }
        clearValueIndex = clearValueIndex + macLength + 1;

        //写入私有字段4：ssid
        result[clearValueIndex - 1] = (byte) (ssidBytesGBKLength);
        if (ssidBytesGBKLength > 0) {
            System.arraycopy(ssidBytesGBK, 0, result, clearValueIndex, ssidBytesGBKLength);
        }
        // There is no extra 1 because no further length-prefixed field follows; in the example the
        // index ends at 42.
        clearValueIndex = clearValueIndex + ssidBytesGBKLength;

        index = clearValueIndex; //设置其他私有字段的起始下标
        //写入私有字段5：是否支持私有协议
        if (encrypted) {

            // msgType is truncated to one byte.
            result[index] = (byte) msgType;
            index++;
        }

        //写入私有字段6:配网协议版本号
        result[index] = (byte) PROTOCOL_VERSION;
        index++;

        //写入私有字段7：子消息类型
        result[index] = (byte) SUB_TYPE;
        index++;

        //写入媒字段9:数据是否加密
        result[index] = (byte) (useEncryption ? 0x01 : 0x00);
        // These three bytes (version 1, sub type 1, then 0x01 or 0x00 from useEncryption) are
        // always present.
        index++;

        // keyPassword must encode to at least two bytes, since bytes 0 and 1 are written as the
        // key password.
        if (!TextUtils.isEmpty(keyPassword) && securityType != (byte) 0x80 && keyIndex!=0 && key!=null) {
            //写入媒字段 8:auto信息（当设备支持私钥协商时必填）：key 密码
            int passwordLen = keyIndex * 4 + 4;
            result[index] = 0x02;
            index++;
            result[index] = (byte)passwordLen;
            index++;
            //密码
            byte[] password = keyPassword.getBytes();
            result[index++] = password[0];
            result[index++] = password[1];
            result[index++] = securityType;
            result[index++] = (byte) keyIndex;
            System.arraycopy(key, 0, result, index, key.length);
            index += key.length;
        }

        // 媒字段10/11:云服务器端口
        if (port>0) {
            // All four bytes from ByteUtils.intToBytes are copied after tag 0x03 and length 4.
            byte[] portBytes = ByteUtils.intToBytes(port);
            result[index] = 0x03;
            index++;
            result[index] = (byte) 4;
            index++;
            System.arraycopy(portBytes, 0, result, index, 4);
            index = index+4;
        }

        // add token
        if ( !TextUtils.isEmpty(token) && timeZone>0 && tzFlag != (byte) 0x80) {
            result[index] = 0x04;
            index++;
            // The length byte and the index step use token.length(), a char count, while the copy
            // uses encoded bytes; the two agree only when each char encodes to one byte, as in
            // ASCII.
            byte[] tokentemp = token.getBytes();
            result[index] = (byte)token.length();
            index++;
            System.arraycopy(tokentemp, 0, result, index, tokentemp.length);
            index = index + token.length();
            result[index] = 0x05;
            index++;
            // timeZone is narrowed to a short and written as two bytes under tag 0x05; tzFlag
            // follows under tag 0x06 with length 1.
            byte[] timeZonetemp = ByteUtils.shortToBytes((short)timeZone);
            result[index] = (byte)0x02;
            index++;
            System.arraycopy(timeZonetemp, 0, result, index, 2);
            index = index + 2;
            result[index] = 0x06;
            index++;
            result[index] = (byte)0x01;
            index++;
            result[index] = tzFlag;
            index++;
        }

        if (ipFlag >=0 ) {
            result[index] = 0x07;
            index++;
            result[index] = 0x03;
            index++;
            // Three of the four intToBytes bytes are written, elements 2, 1 and 0 in that order;
            // element 3 is dropped.
            byte[] ips = ByteUtils.intToBytes(ipFlag);
            // start write from third byte
            result[index] = ips[2];
            index++;
            result[index] = ips[1];
            index++;
            result[index] = ips[0];
            index++;

            //设备服务器域名端口
            if (!TextUtils.isEmpty(domain) && domainPort >=0  && dnsServers==null) {
                result[index] = 0x08;
                index++;
                byte[] temp = domain.getBytes();
                result[index] = (byte)temp.length;
                index++;
                System.arraycopy(temp, 0, result, index, temp.length);
                index = index + temp.length;

                // Record 0x09 holds domainPort narrowed to a short.
                result[index] = 0x09;
                index++;
                result[index] = 0x02;  //length
                index++;
                temp = ByteUtils.shortToBytes((short)domainPort);
                System.arraycopy(temp, 0, result, index, 2);
                index +=2;
            }
            //adns DNS IP,最多4个16进制地址，即16个字节
            if (dnsServers!=null && dnsServers.size()>0 && domainPort >=0 && TextUtils.isEmpty(domain) && encodedAdns!=null && encodedAdns.length>0 && dnsCount>0) {
                // This repeats the sizing conditions and adds checks on encodedAdns and dnsCount,
                // so it writes exactly when the 0x0A record was counted.
                SdkLogger.logDebug(TAG, "write adns ips");
                result[index] = 0x0A;
                index++;
                byte[] domainPortByte = ByteUtils.shortToBytes((short)domainPort);
                // The length byte covers two port bytes, the count byte and the encoded addresses,
                // so 8 encoded bytes give 11.
                result[index] = (byte)(encodedAdns.length+ 2 + 1);  //length
                index++;
                System.arraycopy(domainPortByte, 0, result, index, 2);
                index = index + 2;
                result[index] = (byte)(dnsCount);
                index++;
                System.arraycopy(encodedAdns, 0, result, index, encodedAdns.length);
            }
        }


        // When the sizing and writing conditions agree, the last written byte is the last byte of
        // the array.
        return result;
    }
}
