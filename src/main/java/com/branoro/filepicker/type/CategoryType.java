package com.branoro.filepicker.type;

/** The tabs of the category view; each but the pictures tab lists the media store's files of its kind. */
public enum CategoryType {
    DOCUMENT, PICTURE, VIDEO, AUDIO, OTHERS
}
