package com.drarezo.im.api.type;

/**
 * Message kinds as the IM server numbers them: {@code type} is the MessageType value and
 * {@code subType} the number of a SubType within that type.
 */
public enum MessageType {
    MESSAGE_CHAT(1),
    MESSAGE_NOTIFICATION_GROUP(2),
    MESSAGE_NOTIFICATION_NORMAL(3),
    MESSAGE_OTHER(4),
    MESSAGE_SERVICE_NO(5),
    UNKNOWN(-1);

    private final int typeValue;

    MessageType(int typeValue) {
        this.typeValue = typeValue;
    }

    public int getTypeValue() {
        return typeValue;
    }

    public static MessageType getType(int type) {
        for (MessageType t : values()) {
            if (t.typeValue == type) {
                return t;
            }
        }
        return UNKNOWN;
    }

    /** File-bearing sub types: the body names a file on the file server. */
    public static boolean isFileType(SubType subType) {
        switch (subType) {
            case MESSAGE_CHAT_FILE:
            case MESSAGE_CHAT_IMAGE:
            case MESSAGE_CHAT_AUDIO:
            case MESSAGE_CHAT_VIDEO:
            case MESSAGE_CHAT_NON_TRACE_IMAGE:
                return true;
            default:
                return false;
        }
    }

    public static boolean isTextType(SubType subType) {
        return subType == SubType.MESSAGE_CHAT_COMMON || subType == SubType.MESSAGE_CHAT_RICHTEXT
                || subType == SubType.MESSAGE_CHAT_NON_TRACE_TEXT;
    }

    public enum SubType {
        MESSAGE_CHAT_COMMON(MESSAGE_CHAT, 1),
        MESSAGE_CHAT_SHARE(MESSAGE_CHAT, 2),
        MESSAGE_CHAT_LOCATION(MESSAGE_CHAT, 3),
        MESSAGE_CHAT_AUDIO(MESSAGE_CHAT, 4),
        MESSAGE_CHAT_VIDEO(MESSAGE_CHAT, 5),
        MESSAGE_CHAT_STICKER(MESSAGE_CHAT, 6),
        MESSAGE_CHAT_FILE(MESSAGE_CHAT, 7),
        MESSAGE_CHAT_IMAGE(MESSAGE_CHAT, 8),
        MESSAGE_CHAT_MERGE(MESSAGE_CHAT, 9),
        MESSAGE_CHAT_VIBRATE(MESSAGE_CHAT, 10),
        MESSAGE_CHAT_RICHTEXT(MESSAGE_CHAT, 11),
        MESSAGE_CHAT_BULLETIN(MESSAGE_CHAT, 12),
        MESSAGE_CHAT_RED_PACKET(MESSAGE_CHAT, 13),
        MESSAGE_CHAT_RED_PACKET_TIP(MESSAGE_CHAT, 14),
        MESSAGE_CHAT_TASKMNG(MESSAGE_CHAT, 15),
        MESSAGE_CHAT_TASK_NOTICE(MESSAGE_CHAT, 16),
        MESSAGE_CHAT_TELEPHONE(MESSAGE_CHAT, 17),
        MESSAGE_CHAT_TOMAN(MESSAGE_CHAT, 18),
        MESSAGE_CHAT_AV_CHAT(MESSAGE_CHAT, 19),
        MESSAGE_CHAT_ONLINE_FILE(MESSAGE_CHAT, 20),
        MESSAGE_CHAT_CLOUD_DISK(MESSAGE_CHAT, 21),
        MESSAGE_CHAT_NON_TRACE_TEXT(MESSAGE_CHAT, 22),
        MESSAGE_CHAT_NON_TRACE_IMAGE(MESSAGE_CHAT, 23),
        MESSAGE_CHAT_TRANSFER_AUDIO(MESSAGE_CHAT, 24),
        MESSAGE_CHAT_VIDEO_CONFERENCE(MESSAGE_CHAT, 25),
        MESSAGE_CHAT_ZOOM_CONFERENCE(MESSAGE_CHAT, 26),
        MESSAGE_CHAT_ZOOM_CONFERENCE_END(MESSAGE_CHAT, 27),
        MESSAGE_CHAT_COCO_TASK(MESSAGE_CHAT, 28),

        MESSAGE_NOTIFICATION_GROUP_CREATE(MESSAGE_NOTIFICATION_GROUP, 1),
        MESSAGE_NOTIFICATION_GROUP_MEMBER_ADDED(MESSAGE_NOTIFICATION_GROUP, 2),
        MESSAGE_NOTIFICATION_GROUP_MEMBER_REMOVED(MESSAGE_NOTIFICATION_GROUP, 3),
        MESSAGE_NOTIFICATION_GROUP_DISMISSED(MESSAGE_NOTIFICATION_GROUP, 4),
        MESSAGE_NOTIFICATION_GROUP_INFO_CHANGED(MESSAGE_NOTIFICATION_GROUP, 5),
        MESSAGE_NOTIFICATION_GROUP_CREATOR_CHANGED(MESSAGE_NOTIFICATION_GROUP, 6),
        MESSAGE_NOTIFICATION_GROUP_MANAGER_ADDED(MESSAGE_NOTIFICATION_GROUP, 7),
        MESSAGE_NOTIFICATION_GROUP_MANAGER_REMOVED(MESSAGE_NOTIFICATION_GROUP, 8),
        MESSAGE_NOTIFICATION_GROUP_MEMBER_INFO_CHANGED(MESSAGE_NOTIFICATION_GROUP, 9),
        MESSAGE_NOTIFICATION_GROUP_MEMBER_APPLY_INVITE(MESSAGE_NOTIFICATION_GROUP, 10),
        MESSAGE_NOTIFICATION_GROUP_ACCEPT_INVITE(MESSAGE_NOTIFICATION_GROUP, 11),
        MESSAGE_NOTIFICATION_GROUP_REJECT_INVITE(MESSAGE_NOTIFICATION_GROUP, 12),
        MESSAGE_NOTIFICATION_GROUP_BULLETIN_ADDED(MESSAGE_NOTIFICATION_GROUP, 13),
        MESSAGE_NOTIFICATION_GROUP_BULLETIN_REMOVED(MESSAGE_NOTIFICATION_GROUP, 14),
        MESSAGE_NOTIFICATION_GROUP_FILE_ADDED(MESSAGE_NOTIFICATION_GROUP, 15),
        MESSAGE_NOTIFICATION_GROUP_FILE_REMOVED(MESSAGE_NOTIFICATION_GROUP, 16),
        MESSAGE_NOTIFICATION_GROUP_P2P_JOINED(MESSAGE_NOTIFICATION_GROUP, 17),
        MESSAGE_NOTIFICATION_GROUP_P2P_LEAVED(MESSAGE_NOTIFICATION_GROUP, 18),
        MESSAGE_NOTIFICATION_GROUP_AV_CHAT(MESSAGE_NOTIFICATION_GROUP, 19),
        MESSAGE_NOTIFICATION_GROUP_NEW(MESSAGE_NOTIFICATION_GROUP, 20),
        MESSAGE_NOTIFICATION_GROUP_CREATE_PRIVATE(MESSAGE_NOTIFICATION_GROUP, 21),
        MESSAGE_NOTIFICATION_GROUP_PRIVATE_GROUP(MESSAGE_NOTIFICATION_GROUP, 22),

        MESSAGE_NOTIFICATION_NORMAL_P2P_INPUTTING(MESSAGE_NOTIFICATION_NORMAL, 1),
        MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_READ(MESSAGE_NOTIFICATION_NORMAL, 2),
        MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_CANCEL(MESSAGE_NOTIFICATION_NORMAL, 3),
        MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_MINE_READ(MESSAGE_NOTIFICATION_NORMAL, 4),
        MESSAGE_NOTIFICATION_NORMAL_P2P_FILE_TIP(MESSAGE_NOTIFICATION_NORMAL, 5),
        MESSAGE_NOTIFICATION_NORMAL_P2P_RED_PACKET_TIP(MESSAGE_NOTIFICATION_NORMAL, 6),
        MESSAGE_NOTIFICATION_NORMAL_P2P_NON_TRACE(MESSAGE_NOTIFICATION_NORMAL, 7),
        MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_CANCEL2(MESSAGE_NOTIFICATION_NORMAL, 8),
        MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_CANCEL3(MESSAGE_NOTIFICATION_NORMAL, 9),
        MESSAGE_NOTIFICATION_NORMAL_UNKNOWN(MESSAGE_NOTIFICATION_NORMAL, 0),

        MESSAGE_SERVICE_NO(MessageType.MESSAGE_SERVICE_NO, 1),
        UNKNOWN(MessageType.UNKNOWN, -1);

        private final MessageType type;
        private final int value;

        SubType(MessageType type, int value) {
            this.type = type;
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public MessageType getType() {
            return type;
        }

        /** The number of the main type this sub type belongs to (what IMMessage.setType takes). */
        public int getMainType() {
            return type.getTypeValue();
        }

        /**
         * Sub type numbers repeat across types, so both numbers pick the constant. A type with an
         * unknown sub type gives that type's unknown (NORMAL_UNKNOWN) or UNKNOWN.
         */
        public static SubType getSubType(int type, int subType) {
            MessageType messageType = MessageType.getType(type);
            for (SubType s : values()) {
                if (s.type == messageType && s.value == subType) {
                    return s;
                }
            }
            if (messageType == MESSAGE_NOTIFICATION_NORMAL) {
                return MESSAGE_NOTIFICATION_NORMAL_UNKNOWN;
            }
            return UNKNOWN;
        }
    }
}
