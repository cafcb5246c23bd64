package com.drarezo.im.api.manager;

import android.text.TextUtils;
import androidx.annotation.NonNull;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.manager.SidManager;
import com.drarezo.im.api.type.SidType;
import com.drarezo.im.api.utils.ImTextUtils;
import com.drarezo.im.core.ImSidDelimiter;
import com.drarezo.im.utils.RegexUtils;

public interface SidManager {
    /** The manager MIMClient holds for the logged-in user. */
    static SidManager get() {
        return MIMClient.getManager(SidManager.class);
    }

    String createUniqueSid(String sid, String fUsername, String fApp);
    String getChatSid(String from, String to);
    String getCrossDomainAppkey(String sid);
    String getFileTransferSid();
    String getOriginalSid(String sid);
    String getToId(@NonNull String sid, String peerId);
    SidType getType(String sid, String fUsername, String peerAppKey);
    boolean isGroupChat(String sid, String fromUsername, String appKey);
    boolean isFileTransfer(String sid, String fromUsername, String appKey);
}
