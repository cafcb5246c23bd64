package com.branoro.luckymoney.model;

/** Reply of sending an envelope again: the new send record. */
public class LMSendAgainInfo extends LMBase {
    private LMData data;

    public LMData getData() {
        return data;
    }

    public void setData(LMData data) {
        this.data = data;
    }
}
