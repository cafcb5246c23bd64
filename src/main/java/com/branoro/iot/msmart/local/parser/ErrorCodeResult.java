/*
 * Decodes a device reply carrying an error code and Wi-Fi credentials. fromBytes fills a fresh
 * ErrorCodeResult from the payload, and fromResponse and parse pass it the datagram payload.
 * getSsid, getPassword and getErrorCode then read the filled fields. parse returns that new
 * object, not the instance it was called on.
 */
package com.branoro.iot.msmart.local.parser;

import com.branoro.iot.msmart.common.WifiDatagram;
import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.common.utils.SdkLogger;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class ErrorCodeResult extends ResultParser2 {
    public int version;
    public int functionNum;
    public int errorCode;
    public int ssidLength;
    public String ssid;
    public int passwordFlag; //WIFI密码加密标识
    public byte[] passwordSHA;

    /**
     * 字符编码
     */
    public static final String CHARSET_UTF8 = "UTF-8";

    public static ErrorCodeResult fromResponse(WifiDatagram response) {
        return fromBytes(response.getPayload());
    }

    /**
     * Layout: version, function number and error code as signed bytes, then an unsigned SSID
     * length, the SSID as UTF-8, a password flag and a 32-byte password hash. A null payload, or
     * one shorter than 4 bytes, gives an object with every field at its default, so errorCode
     * reads 0.
     */
    public static ErrorCodeResult fromBytes(byte[] payload) {
        SdkLogger.logDebug("The data is :" + payload);
        SdkLogger.logDebug("The data is :" + ByteUtils.toHexString(payload));
        ErrorCodeResult result = new ErrorCodeResult();
        /**
         * 设备端回的消息没有添加错误码的话，暂时设置为0，说明正常
         */
         result.errorCode = 0;
        if (payload != null && payload.length >= 4){
            result.version = payload[0];
            result.functionNum = payload[1];
            result.errorCode = payload[2];
            result.ssidLength = payload[3] & 0xFF;
            // If the length byte is larger than the bytes present, it is clipped to the payload
            // end, so a truncated SSID is decoded from what is there instead of failing the copy.
            int ssidEnd = Math.min(4 + result.ssidLength, payload.length);
            byte[] wifiSsid = new byte[ssidEnd - 4];
            System.arraycopy(payload, 4, wifiSsid, 0, wifiSsid.length);
            try {
                result.ssid = new String(wifiSsid, CHARSET_UTF8);
            } catch (UnsupportedEncodingException e) {
            }
            // The flag offset uses the declared SSID length, not the clipped one. With ssidLength
            // 5, the flag sits at index 9, and the hash needs a payload of at least 42 bytes;
            // otherwise passwordSHA stays null.
            int index = (4 + result.ssidLength);
            if (payload.length > index ) {
                result.passwordFlag = payload[index];
                index += 1;
                SdkLogger.logDebug("收到的数据长度=" + payload.length + "///=" + index +"32");
                if(payload.length >= (index + 32)) {
                    result.passwordSHA = new byte[32];
                    System.arraycopy(payload, index, result.passwordSHA, 0, result.passwordSHA.length);
                }
            }
        }

        return result;
    }

    private int getVersion() {
        return this.version;
    }

    private int getFunctionNum() {
        return this.functionNum;
    }

    public final int getErrorCode() {
        return errorCode;
    }

    private int getPasswordFlag(){
       return this.passwordFlag;
    }

    private byte[] getPasswordSHA(){
        return this.passwordSHA;
    }
    @Override
    public final ResultParser2 parse(WifiDatagram data) {
        return fromResponse(data);
    }

    public final String getSsid(){
        return ssid;
    }

    public final String getPassword(){
        String PASSWORD = null;
        // Only flag 1 yields text built from the hash bytes; flag 0 and every other value give an
        // empty string.
        switch (passwordFlag) {
            case 0:
                PASSWORD = "";
                break;
            case 1:
                PASSWORD = ByteUtils.toText(passwordSHA);
                break;
            default:
                PASSWORD = "";
                break;
        }

        return PASSWORD;
    }

    @Override
    public String toString() {
        return "QueryErrorCodeResult{" +
                "version=" + version +
                ", functionNum=" + functionNum +
                ", errorCode=" + errorCode +
                ", ssidLength=" + ssidLength +
                ", ssid='" + ssid + '\'' +
                ", passwordFlag=" + passwordFlag +
                ", passwordSHA=" + Arrays.toString(passwordSHA) +
                '}';
    }
}
