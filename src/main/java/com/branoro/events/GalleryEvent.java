package com.branoro.events;

import com.branoro.model.GalleryInfo;

/** Posted on the default bus when a picture's selection changes in the image selector. */
public class GalleryEvent {
    private GalleryInfo galleryInfo;

    public GalleryInfo getGalleryInfo() {
        return galleryInfo;
    }

    public void setGalleryInfo(GalleryInfo galleryInfo) {
        this.galleryInfo = galleryInfo;
    }
}
