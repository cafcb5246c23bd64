package com.drarezo.imfile.type;

/** Commands of the version 4 file protocol, by their byte on the wire. */
public enum FileCmdType {
    IMSendFileReq(1), IMSendFileRsp(2), IMReceiveFileReq(3), IMReceiveFileRsp(4), IMFilePullDataReq(5),
    IMFilePullDataRsp(6), IMFileState(7), UNKNOWN(0);

    private final int value;

    FileCmdType(int value) {
        this.value = value;
    }

    public byte getByte() {
        return (byte) value;
    }

    public static FileCmdType valueOf(byte b) {
        for (FileCmdType t : values()) {
            if (t.value == b) {
                return t;
            }
        }
        return UNKNOWN;
    }
}
