package com.drarezo.im.api.listener;

/** Whether the same account is logged in on a PC. */
public interface OnlineStatusListener extends ImListener {
    void pcChange(boolean online);
}
