package com.branoro.map.sdk.model;

/** The incremental package between two versions of a module. */
public class IncPatchInfo {
    private String patchPath;
    private String md5ForWidget;

    public String getPatchPath() { return patchPath; }
    public String getMd5ForWidget() { return md5ForWidget; }
}
