package com.drarezo.im.api.listener;

import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.IMSession;

/** Asked to refresh a session whose stored text was made in another language. */
public interface SessionUpdateListener extends ImListener {
    void update(IMSession session, IMMessage message);
}
