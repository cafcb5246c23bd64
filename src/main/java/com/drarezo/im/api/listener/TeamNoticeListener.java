package com.drarezo.im.api.listener;

import com.drarezo.im.api.model.IMMessage;

/** A group notice message arrived. */
public interface TeamNoticeListener extends ImListener {
    void onResult(IMMessage message);
}
