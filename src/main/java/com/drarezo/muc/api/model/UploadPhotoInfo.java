package com.drarezo.muc.api.model;

/**
 * Answer of emp/uploadPhoto: where the new photo is served.
 */
public class UploadPhotoInfo {
    public String url;

    public String getUrl() {
        return url;
    }
}
