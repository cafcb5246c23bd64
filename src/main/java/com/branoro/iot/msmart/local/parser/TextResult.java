/*
 * Turns a whole reply payload into text through ByteUtils.toText. parse and fromBytes apply the
 * same empty check and conversion, one to the datagram payload and the other to a given array.
 */
package com.branoro.iot.msmart.local.parser;

import com.branoro.iot.msmart.common.WifiDatagram;
import com.branoro.iot.msmart.common.utils.ByteUtils;

/**
 * 文本响应
 *
 */
public class TextResult extends ResultParser2 {
    public String text;

    public static TextResult fromBytes(byte[] body) {
        TextResult result = null;
        if (body != null && body.length != 0) {
            result = new TextResult();
            result.text = ByteUtils.toText(body);
        }
        return result;
    }

    @Override
    public final ResultParser2 parse(WifiDatagram data) {
        // Returns a new object, or null for a null or empty payload, instead of filling this
        // instance.
        TextResult result = null;
        byte[] payload = data.getPayload();
        if (payload != null && payload.length != 0) {
            result = new TextResult();
            result.text = ByteUtils.toText(payload);
        }
        return result;
    }

    public final String getText() {
        return text;
    }
}
