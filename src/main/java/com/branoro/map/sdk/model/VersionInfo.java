package com.branoro.map.sdk.model;

import com.branoro.common.sdk.util.URL;

import java.io.Serializable;

/** A release of the app as the module platform publishes it (update check). */
public class VersionInfo implements Serializable {
    private String version;
    private int buildNo;
    private String releaseNote;
    private String bundle;
    private boolean forceUpdate;

    /** Whether this release is newer than the running app (higher version, or same version and higher build). */
    public boolean hasNewVersion() {
        if (version == null) {
            return false;
        }
        int c = ModuleInfo.compareVersion(version, URL.APP_VERSION == null ? "" : URL.APP_VERSION);
        return c > 0 || (c == 0 && buildNo > URL.APP_BUILD);
    }

    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public int getBuildNo() { return buildNo; }
    public void setBuildNo(int buildNo) { this.buildNo = buildNo; }
    public String getReleaseNote() { return releaseNote; }
    public void setReleaseNote(String releaseNote) { this.releaseNote = releaseNote; }
    public String getBundle() { return bundle; }
    public void setBundle(String bundle) { this.bundle = bundle; }
    public boolean isForceUpdate() { return forceUpdate; }
    public void setForceUpdate(boolean forceUpdate) { this.forceUpdate = forceUpdate; }
}
