package com.drarezo.dev.uikit.model;

import java.util.List;

/** The IM demo's extended message data, sent in a BaseInfo. */
public class ExMsg1Info {
    private List<String> exField3;

    public void setExField3(List<String> exField3) {
        this.exField3 = exField3;
    }
}
