package com.drarezo.im.api.model;

/** What every session row shares. */
public interface SessionBase {
    String getSid();
}
