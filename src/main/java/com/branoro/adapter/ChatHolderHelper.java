/*
 * Maps an IMMessage to the integer view type used to pick a chat row layout. Checks run in a fixed
 * order. First comes a bulletin-added group notification. Next come delivery states and
 * notification kinds that all collapse into the shared notice type. Only then is the sub type
 * switched on, and for most kinds it picks a left or right variant by whether the current user
 * sent the message. Rich text messages with a positive id get a per-message type instead, and any
 * unmatched sub type falls back to the unknown pair.
 */
package com.branoro.adapter;

import android.text.TextUtils;

import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.type.MessageType;

public class ChatHolderHelper {
    /**
     * Each LEFT/RIGHT pair below splits one message kind into received (left) and sent (right)
     * layouts; unpaired values such as this one, the bulletin type and the online file type serve
     * both sides.
     */
    public static final int VIEW_TYPE_GROUP_NOTICE = 3; //群通知
    public static final int VIEW_TYPE_IMAGE_LEFT = 4;
    public static final int VIEW_TYPE_IMAGE_RIGHT = 5; //图片
    public static final int VIEW_TYPE_FILE_LEFT = 6;
    public static final int VIEW_TYPE_FILE_RIGHT = 7; //文件
    /**
     * Returned for any file message whose body marks it online, before the sender is checked, so
     * it has no left or right twin.
     */
    public static final int VIEW_TYPE_FILE_ONLINE = 107; //文件
    public static final int VIEW_TYPE_AUDIO_LEFT = 8;
    public static final int VIEW_TYPE_AUDIO_RIGHT = 9;//音频
    public static final int VIEW_TYPE_TEXT_LEFT = 10; //通用消息
    public static final int VIEW_TYPE_TEXT_RIGHT = 11;//纯文本
    public static final int VIEW_TYPE_LOCATION_LEFT = 12; //位置
    public static final int VIEW_TYPE_LOCATION_RIGHT = 13;
    public static final int VIEW_TYPE_RICH_TEXT_LEFT = 14;
    public static final int VIEW_TYPE_RICH_TEXT_RIGHT = 15;//富文本
    public static final int VIEW_TYPE_SHARE_LEFT = 16;
    public static final int VIEW_TYPE_SHARE_RIGHT = 17;//分享
    public static final int VIEW_TYPE_TASKMNG_LEFT = 18;
    public static final int VIEW_TYPE_TASKMNG_RIGHT = 19;//任务
    public static final int VIEW_TYPE_CALL_LEFT = 20;
    public static final int VIEW_TYPE_CALL_RIGHT = 21; //音频通话
    public static final int VIEW_TYPE_REDPACK_LEFT = 22;
    public static final int VIEW_TYPE_REDPACK_RIGHT = 23; //红包
    public static final int VIEW_TYPE_GROUP_BULLETIN = 24; //群公告
    public static final int VIEW_TYPE_UNKNOWN_LEFT = 25;
    public static final int VIEW_TYPE_UNKNOWN_RIGHT = 26; //无法识别
    public static final int VIEW_TYPE_STICKER_LEFT = 27;
    public static final int VIEW_TYPE_STICKER_RIGHT = 28; //贴图
    public static final int VIEW_TYPE_VIDEO_LEFT = 30;
    public static final int VIEW_TYPE_VIDEO_RIGHT = 31; //小视频
    public static final int VIEW_TYPE_AV_CHAT_LEFT = 32;
    public static final int VIEW_TYPE_AV_CHAT_RIGHT = 33; //音视频通话
    public static final int VIEW_TYPE_SKY_DRIVE_LEFT = 34;
    public static final int VIEW_TYPE_SKY_DRIVE_RIGHT = 35; //网盘
    public static final int VIEW_TYPE_ZOOM_VIDEO_LEFT = 36;
    public static final int VIEW_TYPE_ZOOM_VIDEO_RIGHT = 37; //紫讯视频会议

    /**
     * The message must be non-null, and its sub type must be non-null as well, because a switch on
     * an enum throws NullPointerException on null.
     */
    public static int getItemViewType(IMMessage message) {
        // Tested before the broader notice check below, which accepts every
        // MESSAGE_NOTIFICATION_GROUP message and would otherwise swallow bulletin-added notices.
        if(message.getMessageType() == MessageType.MESSAGE_NOTIFICATION_GROUP &&
                message.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_BULLETIN_ADDED){
            return VIEW_TYPE_GROUP_BULLETIN;
        }
        // Recalled messages, remotely deleted files, task notices that carry a task element, all
        // other group notifications and both P2P cancel notifications use the notice row, whatever
        // their sub type.
        if(message.getMsgDeliveryState() == IMMessage.DeliveryState.MSG_RECALL.getState()
                || message.getMsgDeliveryState() == IMMessage.DeliveryState.FILE_REMOTE_DELETE.getState()
                || (message.getElementTaskmng()!=null && message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_TASK_NOTICE)
                || message.getMessageType() == MessageType.MESSAGE_NOTIFICATION_GROUP
                || (message.getMessageType() == MessageType.MESSAGE_NOTIFICATION_NORMAL && (message.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_CANCEL
                        || message.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_CANCEL2))){
            return VIEW_TYPE_GROUP_NOTICE;
        }
        // In every paired case below, sent messages take the RIGHT variant and received ones the
        // LEFT variant.
        boolean isMe = message.isSender();
        switch (message.getMessageSubType()) {
            case MESSAGE_CHAT_IMAGE:
                return isMe ? VIEW_TYPE_IMAGE_RIGHT : VIEW_TYPE_IMAGE_LEFT;
            case MESSAGE_CHAT_FILE:
                // This is a plain substring test on the raw body, not a JSON parse: a body
                // containing "online":1 matches, but one written with a space after the colon does
                // not.
                if(!TextUtils.isEmpty(message.getBody()) && message.getBody().contains("\"online\":1"))
                    return VIEW_TYPE_FILE_ONLINE;
                return isMe ? VIEW_TYPE_FILE_RIGHT : VIEW_TYPE_FILE_LEFT;
            case MESSAGE_CHAT_AUDIO:
                return isMe ? VIEW_TYPE_AUDIO_RIGHT : VIEW_TYPE_AUDIO_LEFT;
            case MESSAGE_CHAT_VIDEO:
                return isMe ? VIEW_TYPE_VIDEO_RIGHT : VIEW_TYPE_VIDEO_LEFT;
            case MESSAGE_CHAT_LOCATION:
                return isMe ? VIEW_TYPE_LOCATION_RIGHT : VIEW_TYPE_LOCATION_LEFT;
            // Common and TOMAN messages share the plain text layout.
            case MESSAGE_CHAT_COMMON:
            case MESSAGE_CHAT_TOMAN:
                return isMe ? VIEW_TYPE_TEXT_RIGHT : VIEW_TYPE_TEXT_LEFT;
            case MESSAGE_CHAT_VIBRATE:
                return VIEW_TYPE_GROUP_NOTICE;
            case MESSAGE_CHAT_SHARE:
                return isMe ? VIEW_TYPE_SHARE_RIGHT : VIEW_TYPE_SHARE_LEFT;
            case MESSAGE_CHAT_RICHTEXT:
                // A positive id gives each rich text message its own view type, signed by side: id
                // 7 yields 700 when sent and -700 when received. These multiples of 100 never
                // equal the fixed constants, which lie between 3 and 37 or equal 107. Ids of zero
                // or below fall through to the shared rich text pair.
                if(message.getId() > 0)
                    return isMe ? message.getId()*100 : -message.getId() * 100;
                return isMe ? VIEW_TYPE_RICH_TEXT_RIGHT : VIEW_TYPE_RICH_TEXT_LEFT;
            case MESSAGE_CHAT_TASKMNG:
                return isMe ? VIEW_TYPE_TASKMNG_RIGHT : VIEW_TYPE_TASKMNG_LEFT;
            case MESSAGE_CHAT_TELEPHONE:
                return isMe ? VIEW_TYPE_CALL_RIGHT : VIEW_TYPE_CALL_LEFT;
            case MESSAGE_CHAT_RED_PACKET:
                return isMe ? VIEW_TYPE_REDPACK_RIGHT : VIEW_TYPE_REDPACK_LEFT;
            // These tip, bulletin and conference sub types render as notice or bulletin rows with
            // no side split.
            case MESSAGE_CHAT_RED_PACKET_TIP:
                return VIEW_TYPE_GROUP_NOTICE;
            case MESSAGE_NOTIFICATION_NORMAL_P2P_RED_PACKET_TIP:
                return VIEW_TYPE_GROUP_NOTICE;
            case MESSAGE_NOTIFICATION_NORMAL_P2P_FILE_TIP:
                return VIEW_TYPE_GROUP_NOTICE;
            case MESSAGE_CHAT_BULLETIN:
                return VIEW_TYPE_GROUP_BULLETIN;
            case MESSAGE_CHAT_VIDEO_CONFERENCE:
                return VIEW_TYPE_GROUP_NOTICE;
            case MESSAGE_CHAT_STICKER:
                return isMe ? VIEW_TYPE_STICKER_RIGHT : VIEW_TYPE_STICKER_LEFT;
            case MESSAGE_CHAT_AV_CHAT:
                return isMe ? VIEW_TYPE_AV_CHAT_RIGHT : VIEW_TYPE_AV_CHAT_LEFT;
            case MESSAGE_CHAT_CLOUD_DISK:
                return isMe ? VIEW_TYPE_SKY_DRIVE_RIGHT : VIEW_TYPE_SKY_DRIVE_LEFT;
            case MESSAGE_CHAT_ZOOM_CONFERENCE:
                return isMe ? VIEW_TYPE_ZOOM_VIDEO_RIGHT : VIEW_TYPE_ZOOM_VIDEO_LEFT;
        }
        // Any sub type without a case above lands on the unknown pair, still split by sender.
        return isMe ? VIEW_TYPE_UNKNOWN_RIGHT : VIEW_TYPE_UNKNOWN_LEFT;
    }
}
