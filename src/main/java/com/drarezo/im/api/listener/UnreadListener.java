package com.drarezo.im.api.listener;

/** The total unread count changed. */
public interface UnreadListener extends ImListener {
    void change(int unread);
}
