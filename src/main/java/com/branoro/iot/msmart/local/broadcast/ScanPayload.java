/*
 * Serializes a one-byte type and an optional string body into a short type-length-value payload;
 * UdpScanManager uses the no-argument form as the body of its scan broadcast.
 */
package com.branoro.iot.msmart.local.broadcast;

import com.branoro.iot.msmart.local.packet.Packet;

/**
 * 广播数据包body
 */
public final class ScanPayload extends Packet {

    public byte type = -1;
    public String body;
    
    public ScanPayload(byte _type, String _body) {
        super();
        type = _type;
        body = _body;
    }
    
    public ScanPayload() {
        super();
    }
    
    private void setType(byte type) {
        this.type = type;
    }
    
    private void setBody(String body) {
        this.body = body;
    }
    
    private byte getType() {
        return type;
    }
    
    private String getBody() {
        return body;
    }
    
    /**
     * Layout is type, body byte length, then body bytes, so type 3 with body "ab" gives {3, 2,
     * 'a', 'b'}. A null, empty or whitespace-only body gives {type, 0}, which for the default type
     * -1 is {0xFF, 0x00}.
     */
    @Override
    public final byte[] toBytes() {
        byte[] result;
        if (body != null && body.trim().length() > 0) {
            
            int size = body.getBytes().length + 2;
            result = new byte[size];
            result[0] = type;
            result[1] = (byte) body.getBytes().length;
            System.arraycopy(body.getBytes(), 0, result, 2, body.getBytes().length);
        } else {
            result = new byte[] {type, 0x00};
        }
        return result;
    }
}
