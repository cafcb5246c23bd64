/*
 * Plain record of one module update: identity, versions, full and patch sizes, update-kind flags,
 * timing and detail.
 */
package com.branoro.map.sdk.bean;

public class UpdateLog {
    public String code;
    public String moduleName;
    public String identifier;
    public String version;
    public long size;

    public String oldVersion;

    public long patchSize;    // 增量包大小
    public boolean isIncUpdate;
    public boolean isPreDownload;
    public long updateStartMillis;
    public long updateEndMillis;
    public String detail;
}
