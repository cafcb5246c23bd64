package com.branoro.map.sdk.rest.result;

/** A screenshot of a module version (app/widget/snapshot): the image's download address. */
public class Snapshot {
    private String snapshot;

    public String getSnapshot() {
        return snapshot;
    }
}
