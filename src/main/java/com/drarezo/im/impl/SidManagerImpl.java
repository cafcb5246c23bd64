/*
 * Builds and classifies session ids (sids) from the current username, the app key and
 * ImSidDelimiter. A cross-domain sid carries the peer's app key after "{&}"; getOriginalSid strips
 * it and getCrossDomainAppkey extracts it. getType strips that suffix before matching, and its
 * checks run in a fixed order so earlier rules win, with any unmatched sid treated as a group
 * chat.
 */
package com.drarezo.im.impl;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.manager.SidManager;
import com.drarezo.im.api.type.SidType;
import com.drarezo.im.api.utils.ImTextUtils;
import com.drarezo.im.core.ImSidDelimiter;
import com.drarezo.im.utils.RegexUtils;

/**
 * sid管理，这里的id有别于im id，直接指会话id即sid
 */

public class SidManagerImpl implements SidManager {
    /**
     * Marks an appended app key. It is separate from ImSidDelimiter, which joins usernames inside
     * the base sid.
     */
    public static final String SID_DELIMITER = "{&}";

    /**
     * Case-insensitive substring test: with delimiter D and username bob, both "aliceDbob" and
     * "bobDalice" match. The file-transfer sid "bobDbob" also matches.
     */
    private boolean isContactSid(String id, String username) {
        return id.toLowerCase().contains(ImSidDelimiter.getDelimiter() + username.toLowerCase()) ||
                id.toLowerCase().contains(username.toLowerCase() + ImSidDelimiter.getDelimiter());
    }

    private boolean isFileTransferSid(String id) {
        return ImTextUtils.equals(id, getFileTransferSid());
    }

    private boolean isGroupChatSid(String id) {
        // A group chat sid is exactly 17 characters, all digits.
        return ImTextUtils.isDigitsOnly(id) && id.length() == 17;
    }

    private boolean isGroupAidSid(String id) {
        return ImTextUtils.equals(id, "group_aid");
    }

    private boolean isGroupAssistantSid(String id) {
        return ImTextUtils.equals(id, "group_assistant");
    }

    private boolean isGroupNoticeSid(String id, String username) {
        // Case-insensitive exact match of "team" joined to the username, in either order.
        return ImTextUtils.equals(id.toLowerCase(), "team" + ImSidDelimiter.getDelimiter() + username.toLowerCase()) ||
                ImTextUtils.equals(id.toLowerCase(), username.toLowerCase() + ImSidDelimiter.getDelimiter() + "team");
    }

    private boolean isServiceNoSid(String id) {
        return id.toLowerCase().startsWith("service_no_");
    }

    private boolean isSnAidSid(String id) {
        return ImTextUtils.equals(id, "sn_aid");
    }

    private boolean hasEmptyArgument(String id, String fromUsername) {
        return ImTextUtils.isEmpty(id) || ImTextUtils.isEmpty(fromUsername);
    }

    /**
     * Returns the sid unchanged if it is blank, if it already carries "{&}", or if fUsername
     * equals fApp once blank values default to the own app key. Only CONTACT sids get a suffix.
     * For example, with own key K, fUsername "K" and fApp "P", the result is sid + "{&}P"; if
     * neither value equals K, nothing is appended.
     */
    @Override
    public String createUniqueSid(String sid, String fUsername, String fApp) {
        if (ImTextUtils.isEmptyAfterTrim(sid)) {
            return sid;
        }
        if (ImTextUtils.isEmptyAfterTrim(fUsername)) {
            fUsername = MIMClient.getAppKey();
        }
        if (ImTextUtils.isEmptyAfterTrim(fApp)) {
            fApp = MIMClient.getAppKey();
        }
        if (ImTextUtils.equals(fUsername, fApp)) {
            return sid;
        }
        if (sid.contains(SID_DELIMITER)) {
            return sid;
        }
        SidType type = getType(sid, fUsername, fApp);
        if (type == SidType.CONTACT) {
            //仅跨域生成sid
            if (ImTextUtils.equals(MIMClient.getAppKey(), fUsername)) {
                sid += SID_DELIMITER + fApp;
            } else if (ImTextUtils.equals(MIMClient.getAppKey(), fApp)) {
                sid += SID_DELIMITER + fUsername;
            }
        }
        return sid;
    }

    public static String getSidDelimiter() {
        return SID_DELIMITER;
    }

    /**
     * Null parties become "", and the two names are ordered by compareTo so both sides build the
     * same sid: ("bob","alice") joins as "alice" then "bob".
     */
    @Override
    public String getChatSid(String from, String to) {
        if (from == null) {
            from = "";
        }
        if (to == null) {
            to = "";
        }
        if (from.compareTo(to) <= 0) {
            return ImSidDelimiter.join(from, to);
        } else {
            return ImSidDelimiter.join(to, from);
        }
    }


    @Override
    public String getCrossDomainAppkey(String sid) {
        if (!ImTextUtils.isEmpty(sid) && sid.contains(SID_DELIMITER)) {
            // Everything after the first "{&}", e.g. "xyz{&}P" gives "P"; without the marker, the
            // own app key is returned.
            return sid.substring(sid.indexOf(SID_DELIMITER) + SID_DELIMITER.length());
        }
        return MIMClient.getAppKey();
    }

    @Override
    public String getFileTransferSid() {
        // The file-transfer sid is the current username joined to itself.
        return MIMClient.getUsername() + ImSidDelimiter.getDelimiter() + MIMClient.getUsername();
    }

    @Override
    public String getOriginalSid(String sid) {
        if (!ImTextUtils.isEmpty(sid) && sid.contains(SID_DELIMITER)) {
            sid = sid.substring(0, sid.indexOf(SID_DELIMITER));
        }
        return sid;
    }

    /**
     * Splits the base sid on peerId, taken as a literal pattern, and returns the first piece that
     * is not the current username. If peerId does not occur or every piece is the username, the
     * sid is returned exactly as passed, including any "{&}" suffix.
     */
    @Override
    public String getToId(@NonNull String sid, String peerId) {
        String originSid = getOriginalSid(sid);
        if (originSid.contains(peerId)) {
            String[] ids = originSid.split(RegexUtils.quote(peerId));
            for (String id : ids) {
                if (!ImTextUtils.equals(id, MIMClient.getUsername())) {
                    return id;
                }
            }
        }
        return sid;
    }

    /**
     * Returns UNKNOWN when the sid is empty or no username is set, and also when any check throws.
     * Group chat and group notice are tested before file transfer. When fUsername and peerAppKey
     * are both non-empty, file transfer also requires them to be equal. Otherwise the own-to-own
     * sid falls through to CONTACT, because it contains the username next to the delimiter.
     */
    @Override
    public SidType getType(String sid, String fUsername, String peerAppKey) {
        String username = MIMClient.getUsername();
        try {
            if (hasEmptyArgument(sid, username)) {
                return SidType.UNKNOWN;
            }

            sid = getOriginalSid(sid);

            if (isGroupChatSid(sid)) {
                return SidType.GROUPCHAT;
            } else if (isGroupNoticeSid(sid, username)) {
                return SidType.GROUP_NOTICE;
            } else {
                if (!TextUtils.isEmpty(fUsername) && !TextUtils.isEmpty(peerAppKey)) {
                    //两个参数都不为空时，需相同才算文件传输
                    if (isFileTransferSid(sid) && TextUtils.equals(fUsername, peerAppKey)) {
                        return SidType.FILE_TRANSFER;
                    }
                } else if (isFileTransferSid(sid)) {
                    return SidType.FILE_TRANSFER;
                }
            }
            if (isContactSid(sid, username)) {
                return SidType.CONTACT;
            } else if (isServiceNoSid(sid)) {
                return SidType.SERVICE_NO;
            } else if (isGroupAssistantSid(sid)) {
                return SidType.GROUP_ASSISTANT;
            } else if (isSnAidSid(sid)) {
                return SidType.SN_AID;
            } else if (isGroupAidSid(sid)) {
                return SidType.GROUP_AID;
            } else {
                //其余默认都是群类型
                return SidType.GROUPCHAT;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return SidType.UNKNOWN;
    }

    @Override
    public boolean isGroupChat(String sid, String fromUsername, String appKey) {
        return getType(sid, fromUsername, appKey) == SidType.GROUPCHAT;
    }

    @Override
    public boolean isFileTransfer(String sid, String fromUsername, String appKey) {
        return getType(sid, fromUsername, appKey) == SidType.FILE_TRANSFER;
    }
}
