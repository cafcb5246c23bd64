package com.drarezo.im.utils;

import com.drarezo.im.api.type.FileCmdType;
import com.google.protobuf.MessageLite;

/** Body of a file-protocol frame: two bytes sq (big-endian), one byte command, then the protobuf message. */
public final class FileDataByteUtil {
    private FileDataByteUtil() {
    }

    public static byte[] encode(int sq, FileCmdType cmdType, MessageLite message) {
        byte[] payload = message == null ? new byte[0] : message.toByteArray();
        byte[] data = new byte[payload.length + 3];
        data[0] = (byte) ((sq >> 8) & 0xFF);
        data[1] = (byte) (sq & 0xFF);
        data[2] = cmdType.getByte();
        System.arraycopy(payload, 0, data, 3, payload.length);
        return data;
    }
}
