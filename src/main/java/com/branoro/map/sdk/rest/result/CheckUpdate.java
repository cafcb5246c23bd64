/*
 * Update-check payload: the latest version's details plus a flag telling whether the caller
 * already has it.
 */
package com.branoro.map.sdk.rest.result;

import com.branoro.map.sdk.model.VersionInfo;

public class CheckUpdate {
    public VersionInfo latestVersion;
    /**
     * Primitive, so an absent flag reads false.
     */
    public boolean isLatest;

    public VersionInfo getLatestVersion() {
        return latestVersion;
    }

    public boolean isIsLatest() {
        return isLatest;
    }

    public void setIsLatest(boolean isLatest) {
        this.isLatest = isLatest;
    }

    public void setLatestVersion(VersionInfo latestVersion) {
        this.latestVersion = latestVersion;
    }
}
