package com.drarezo.im.api.listener;

/** Whether an invitation to a team went through. */
public interface TeamInviteListener extends ImListener {
    void onResult(boolean success);
}
