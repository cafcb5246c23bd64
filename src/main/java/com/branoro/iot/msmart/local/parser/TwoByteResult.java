/*
 * Holds the first two bytes of a reply. fromResponse, which parse calls, reads the datagram
 * payload, and fromBytes reads a given array; both return null for a null or empty input.
 */
package com.branoro.iot.msmart.local.parser;

import com.branoro.iot.msmart.common.WifiDatagram;

/**
 * 双字节响应
 */

public class TwoByteResult extends ResultParser2 {
    public byte firstByte;
    public static byte DEFAULT_FLAG;
    public byte secondByte;

    public static TwoByteResult fromResponse(WifiDatagram response) {
        TwoByteResult result = null;
        byte[] payload = response.getPayload();
        if (payload != null && payload.length != 0) {
            result = new TwoByteResult();
            result.firstByte = payload[0];
            // A one-byte payload leaves secondByte at 0, the same as a real zero byte, so the two
            // cases cannot be told apart afterwards. Bytes past the second are ignored.
            result.secondByte = payload.length > 1 ? payload[1] : 0;
        }
        return result;
    }

    private byte getFirstByte() {
        return firstByte;
    }

    private byte getSecondByte() {
        return secondByte;
    }

    public static TwoByteResult fromBytes(byte[] body) {
        TwoByteResult result = null;
        if (body != null && body.length != 0) {
            result = new TwoByteResult();
            result.firstByte = body[0];
            result.secondByte = body.length > 1 ? body[1] : 0;
        }
        return result;
    }

    @Override
    public final ResultParser2 parse(WifiDatagram data) {
        return fromResponse(data);
    }

}
