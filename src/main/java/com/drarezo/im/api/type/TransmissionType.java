package com.drarezo.im.api.type;

/** First byte of every IM frame: what the frame carries. */
public enum TransmissionType {
    HEARTBEAT_REQ((byte) 0x01),
    HEARTBEAT_RSP((byte) 0x02),
    NEGOTIATE_REQ((byte) 0x03),
    NEGOTIATE_RSP((byte) 0x04),
    PB((byte) 0x05),
    JSON((byte) 0x06),
    JSON_ENCRYPT((byte) 0x07),
    UNKNOWN((byte) 0x00);

    private final byte value;

    TransmissionType(byte value) {
        this.value = value;
    }

    public byte getByte() {
        return value;
    }

    public static TransmissionType valueOf(byte b) {
        for (TransmissionType t : values()) {
            if (t.value == b && t != UNKNOWN) {
                return t;
            }
        }
        return UNKNOWN;
    }
}
