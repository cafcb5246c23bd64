package com.branoro.luckymoney.type;

/** Kinds of lucky money, with the number the server uses for each. */
public enum LMType {
    /** One pot, split at random among the receivers. */
    Lucky(1),
    /** The same amount for each receiver. */
    Common(2),
    /** For chosen members of a group only. */
    Direct(3);

    private final int type;

    LMType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /** The kind for a server number; an unknown number counts as Common. */
    public static LMType getLmType(int type) {
        for (LMType t : values()) {
            if (t.type == type) {
                return t;
            }
        }
        return Common;
    }
}
