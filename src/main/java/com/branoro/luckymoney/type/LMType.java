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

    /** The name a chat message shows for a server number's kind (an unknown number counts as Common). */
    public static String getLmTypeName(int type) {
        android.content.Context app = com.branoro.commonui.CommonApplication.getApp();
        switch (getLmType(type)) {
            case Lucky:
                return app.getString(com.branoro.luckymoney.R.string.lm_fightluck_luckymoney);
            case Direct:
                return app.getString(com.branoro.luckymoney.R.string.lm_directional_luckymoney);
            default:
                return app.getString(com.branoro.luckymoney.R.string.lm_common_luckymoney);
        }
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
