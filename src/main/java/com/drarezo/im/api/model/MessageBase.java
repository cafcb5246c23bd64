package com.drarezo.im.api.model;

/** What every message row shares. */
public interface MessageBase {
    String getMid();

    String getSId();

    long getTimestamp();
}
