/*
 * Response model that adds one LMData payload to what it inherits from LMBase, including the
 * result code read through getCode.
 */
package com.branoro.luckymoney.model;

import java.io.Serializable;

/**
 * red envelope information
 */
public class LMRedEnvelopeInfo extends LMBase implements Serializable {
    private static final long serialVersionUID = 1750390481697234346L;

    private LMData data;

    public LMData getData() {
        return data;
    }

    public void setData(LMData data) {
        this.data = data;
    }

}
