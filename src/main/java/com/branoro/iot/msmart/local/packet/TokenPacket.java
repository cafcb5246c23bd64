/*
 * Packs a security type, the SSID and the password into one byte array: three header bytes, then
 * the SSID bytes, then the password bytes. The constructor sets the three fields that getBytes
 * reads.
 */
package com.branoro.iot.msmart.local.packet;

public final class TokenPacket extends Packet {

    public String ssid;
    public String password;
    public byte securityType;

    public TokenPacket(String ssid, String password, byte security) {
        this.ssid = ssid;
        this.password = password;
        this.securityType = security;
    }

    private void setSecurityType (byte securityType) {
        this.securityType = securityType;
    }
    private void setSsid(String ssid) {
        this.ssid = ssid;
    }

    private String getSsid() {
        return this.ssid;
    }

    private void setPassword(String password) {
        this.password = password;
    }

    private String getPassword() {
        return this.password;
    }


    private byte getSecurityType () {
        return this.securityType;
    }
    /**
     * 报文内容
     * 字段	        长度	             说明
     * SecurityType      1Byte             认证类型
     * ssid 长度	    1Byte	            所连接热点的ssid长度
     * password 长度	    1Byte	            密码长度
     * ssid     		N Bytes
     * password    		N bytes
     * @return 报文字节数组，ssid或密码为空时返回null
     */
    @Override
    public final byte[] getBytes() {
        // Only null stops the packing; empty strings produce zero-length fields.
        if (ssid==null || password==null) {
            return null;
        }
        // Both strings use the platform default charset, so the lengths are byte counts, not
        // character counts.
        byte[] ssidByte = ssid.getBytes();
        byte[] tokenByte = password.getBytes();
        byte[] result = new byte[1+1+1 + ssidByte.length + tokenByte.length];
        result[0] = securityType;
        // Each length is cast to one byte, so it must not exceed 255.
        result[1] = (byte)ssidByte.length;
        result[2] = (byte)tokenByte.length;
        int k = 0;
        // For ssid "ab" and password "xyz" the result is [type, 2, 3, 'a', 'b', 'x', 'y', 'z'],
        // eight bytes.
        System.arraycopy(ssidByte, 0, result, 3+k, ssidByte.length);
        k += ssidByte.length;
        System.arraycopy(tokenByte, 0, result, 3+k, tokenByte.length);
        return result;
    }
}
