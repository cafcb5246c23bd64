package com.drarezo.im.api.listener;

import com.drarezo.im.api.model.IMMessage;

/** A non-trace (burn after reading) message was read. */
public interface NonTraceMessageListener extends ImListener {
    void read(IMMessage message);
}
