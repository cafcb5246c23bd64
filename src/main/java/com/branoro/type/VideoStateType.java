package com.branoro.type;

/** Where a chat video stands on this device: not here, here, or downloading. */
public enum VideoStateType {
    NO_EXIST,
    EXIST,
    DOWNLOAD
}
