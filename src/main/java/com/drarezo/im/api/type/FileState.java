package com.drarezo.im.api.type;

/** State of a message's file on the file server, as the file check reports it; PROCESS while it downloads. */
public enum FileState {
    NONE, DONE, ERROR, ERROR_BUCKET, ERROR_EXPIRE, PROCESS
}
