package com.drarezo.imfile.api.request;

/** Which feature a file belongs to; each has its own bucket on the file server. */
public enum From {
    IM, FAVORITE, COCO
}
