package com.drarezo.im.api.listener;

/** Raw replies of extended requests sent with ChatManager.sendExtendMsg. */
public interface ExMessageListener extends ImListener {
    void onResult(String rawData);
}
