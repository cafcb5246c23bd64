/*
 * Reads a type byte and a 16-bit value from a reply. fromResponse first unwraps the frame with
 * PacketHeader2.parse and decodes its body, while fromBytes decodes a given array the same way.
 * Both return null when there are fewer than 3 bytes, and fromResponse also returns null when the
 * header does not parse.
 */
package com.branoro.iot.msmart.local.parser;

import com.branoro.iot.msmart.common.PacketHeader2;
import com.branoro.iot.msmart.common.WifiDatagram;

/**
 * 头标签
 */
public class HeaderResult extends ResultParser2 {
    public byte type;
    public short value;

    public static HeaderResult fromResponse(WifiDatagram response) {
        HeaderResult result = null;
        PacketHeader2 header = PacketHeader2.parse(response.getPayload());
        if (header != null) {
            byte[] body = header.getBody();
            if (body != null && body.length >= 3) {
                result = new HeaderResult();
                result.type = body[1];
                // Byte 0 is not read. Byte 1 is the type, and bytes 2 and 3 form a little-endian
                // value, so {x, t, 0x34, 0x12} gives 0x1234; a 3-byte body leaves the high byte 0.
                result.value = (short) (body[2] & 0xFF);
                result.value |= (body.length > 3 ? body[3] : 0) << 8 & 0xFF00;
            }
        }
        return result;
    }

    public static HeaderResult fromBytes(byte[] payload) {
        HeaderResult result = null;
        if (payload != null && payload.length >= 3) {
            result = new HeaderResult();

            result.type = payload[1];
            result.value = (short) (payload[2] & 0xFF);
            result.value |= (payload.length > 3 ? payload[3] : 0) << 8 & 0xFF00;
        }
        return result;
    }

    public final short getValue() {
        return value;
    }

    public final byte getType() {
        return type;
    }

    @Override
    public final ResultParser2 parse(WifiDatagram data) {
        return fromResponse(data);
    }
}
