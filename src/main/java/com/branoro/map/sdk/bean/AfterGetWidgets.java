package com.branoro.map.sdk.bean;

/** Called once the module list was fetched (or the fetch ended). */
public interface AfterGetWidgets {
    void doAfter();
}
