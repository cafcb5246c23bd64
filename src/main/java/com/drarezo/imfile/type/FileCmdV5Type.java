package com.drarezo.imfile.type;

/** Operations of the version 5 file service. */
public enum FileCmdV5Type {
    UPLOAD, DOWNLOAD, CHECK
}
