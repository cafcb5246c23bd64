package com.branoro.map.sdk.rest.result;

/** Answer body of MapRestClient's call that returns DataEraseInfo; its fields come in with the screens that read them. */
public class DataEraseInfo {
    /** The erase order's id (MainHelper keeps it as "DataErase" before erasing). */
    private String id;

    public String getId() {
        return id;
    }
}
