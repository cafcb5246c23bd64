/*
 * Takes the first payload byte as a status code. parse and fromBytes return a new StatusResult, or
 * null when the payload is null or empty; later bytes are ignored.
 */
package com.branoro.iot.msmart.local.parser;

import com.branoro.iot.msmart.common.WifiDatagram;

/**
 * 状态码响应
 */

public class StatusResult extends ResultParser2 {
    public byte status;
    /**
     * Each CODE_n constant holds the number n, for 0 to 10 and 24 to 27. status is a signed byte
     * that widens to int when compared with them, so stored values up to 127 match directly.
     */
    public static int CODE_0 = 0;
    public static int CODE_1 = 1;
    public static int CODE_2 = 2;
    public static int CODE_3 = 3;
    public static int CODE_4 = 4;
    public static int CODE_5 = 5;
    public static int CODE_6 = 6;
    public static int CODE_7 = 7;
    public static int CODE_8 = 8;
    public static int CODE_9 = 9;
    public static int CODE_10 = 10;
    public static int CODE_24 = 24;
    public static int CODE_25 = 25;
    public static int CODE_26 = 26;
    public static int CODE_27 = 27;

    public static StatusResult fromBytes(byte[] payload) {
        StatusResult result = null;
        if (payload != null && payload.length != 0) {
            result = new StatusResult();
            result.status = payload[0];
        }
        return result;
    }

    public final byte getStatus() {
        return status;
    }

    @Override
    public final ResultParser2 parse(WifiDatagram data) {
        return fromBytes(data.getPayload());
    }
}
