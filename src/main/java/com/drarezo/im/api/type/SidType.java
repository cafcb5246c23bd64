package com.drarezo.im.api.type;

/** What a session id names; SidManager.getType classifies a sid into one of these. */
public enum SidType {
    CONTACT, GROUPCHAT, GROUP_NOTICE, FILE_TRANSFER, SERVICE_NO, GROUP_ASSISTANT, SN_AID, GROUP_AID, UNKNOWN
}
