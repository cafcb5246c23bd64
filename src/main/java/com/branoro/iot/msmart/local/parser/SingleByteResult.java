/*
 * Wraps the first byte of a reply as value. fromResponse, which parse calls, reads it from the
 * datagram payload, and fromBytes reads it from a given array. Both return null for a null or
 * empty input and ignore any further bytes.
 */
package com.branoro.iot.msmart.local.parser;

import com.branoro.iot.msmart.common.WifiDatagram;

/**
 * 单字节响应
 */
public class SingleByteResult extends ResultParser2 {
    public byte value;

    public static SingleByteResult fromResponse(WifiDatagram response) {
        SingleByteResult result = null;
        byte[] payload = response.getPayload();
        if (payload != null && payload.length > 0) {
            result = new SingleByteResult();
            result.value = payload[0];
        }
        return result;
    }

    public static SingleByteResult fromBytes(byte[] body) {
        SingleByteResult result = null;
        if (body != null && body.length > 0) {
            result = new SingleByteResult();
            result.value = body[0];
        }
        return result;
    }

    @Override
    public final ResultParser2 parse(WifiDatagram data) {
        return fromResponse(data);
    }

     private byte getValue() {
        return value;
    }
}
