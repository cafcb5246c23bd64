package com.drarezo.im.api.listener;

import com.drarezo.im.api.model.DiffCacheInfo;

/** The user's cached settings (sticky, mute, ...) changed on the server. */
public interface ImSetCacheListener extends ImListener {
    void onResult(DiffCacheInfo diff);
}
