package com.branoro.luckymoney.model;

/** Reply of opening a lucky money envelope: the envelope with what the user took. */
public class LMSplitRedEnvelopeInfo extends LMBase {
    private LMData data;

    public LMData getData() {
        return data;
    }

    public void setData(LMData data) {
        this.data = data;
    }
}
