package com.drarezo.im.api.listener;

/** A private group was created for {@code owner} of app {@code app}. */
public interface TeamPrivateListener extends ImListener {
    void onResult(String groupId, String owner, String app);
}
