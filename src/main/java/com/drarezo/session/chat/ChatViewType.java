/*
 * Maps an IM message to the integer view type that the chat list uses to pick a row layout.
 * getViewType first catches notification-like cases: group bulletin additions, recalls, remote
 * file deletions, task notices, other group notifications and one-to-one cancel notices. Only
 * after those does it switch on the message subtype, choosing the sent or received variant from
 * isSender. Apart from the three tip types, each pair of layouts shares a magnitude and differs
 * only in sign.
 */
package com.drarezo.session.chat;

import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.type.MessageType;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 用于项目中的对话列表recyclerView的布局类型
 * 正的type值 是 接收消息的 layout
 * 负的type值 是 发出消息的 layout
 */
public final class ChatViewType {
   /*view type #return
    * 1 SYSTEM_TIP 系统提示
    * 2 BULLETIN 在线文件提示
    * 3 GROUP_BULLETIN 公告
    * COMMON_RECEIVED 100
    * COMMON_SENT -100
    * IMAGE_RECEIVED 101
    * IMAGE_SENT -101
    * FILE_RECEIVED 102
    * FILE_SENT -102
    * AUDIO_RECEIVED 103
    * AUDIO_SENT -103
    * RICHTEXT_RECEIVED 104
    * RICHTEXT_SENT -104
    * LOCATION_RECEIVED 105
    * LOCATION_SENT -105
    * SHARE_RECEIVED 106
    * SHARE_SENT -106
    * TASKMNG_RECEIVED 107
    * TASKMNG_SENT -107
    * TELEPHONE_RECEIVED 108
    * TELEPHONE_SENT -108
    * RED_PACKET_RECEIVED 109
    * RED_PACKET_SENT -109
    * DEFAULT_RECEIVED 110
    * DEFAULT_SENT -110
    * COCO_TASK_RECEIVED 115
    * COCO_TASK_SENT -115
    * CLOUD_DISK_RECEIVED 116
    * CLOUD_DISK_SENT -116
    * NON_TRACE_TEXT_RECEIVED 118
    * NON_TRACE_TEXT_SENT -118
    * NON_TRACE_IMAGE_RECEIVED 119
    * NON_TRACE_IMAGE_SENT -119
    */
    public final static int SYSTEM_TIP = 1;
    /**
     * getViewType returns this only for file messages whose body marks them online, not for
     * announcements, which use GROUP_BULLETIN.
     */
    public final static int BULLETIN = 2;
    public final static int GROUP_BULLETIN = 3;
    //通用消息
    public final static int COMMON_RECEIVED = 100;
    /**
     * Every SENT value in this class is the negation of its RECEIVED partner, and all of them lie
     * strictly between the reserved bounds of -200 and 200.
     */
    public final static int COMMON_SENT = -100;
    //图片消息
    public final static int IMAGE_RECEIVED = 101;
    public final static int IMAGE_SENT = -101;
    //文件消息
    public final static int FILE_RECEIVED = 102;
    public final static int FILE_SENT = -102;
    //语音消息
    public final static int AUDIO_RECEIVED = 103;
    public final static int AUDIO_SENT = -103;
    //富文本消息
    public final static int RICHTEXT_RECEIVED = 104;
    public final static int RICHTEXT_SENT = -104;
    //位置消息
    public final static int LOCATION_RECEIVED = 105;
    public final static int LOCATION_SENT = -105;
    //网页分享消息
    public final static int SHARE_RECEIVED = 106;
    public final static int SHARE_SENT = -106;
    //任务管理消息
    public final static int TASKMNG_RECEIVED = 107;
    public final static int TASKMNG_SENT = -107;
    //电话会议
    public final static int TELEPHONE_RECEIVED = 108;
    public final static int TELEPHONE_SENT = -108;
    //红包消息
    public final static int RED_PACKET_RECEIVED = 109;
    public final static int RED_PACKET_SENT = -109;
    //豆子任务
    public final static int COCO_TASK_RECEIVED = 115;
    public final static int COCO_TASK_SENT = -115;
    //云盘消息
    public final static int CLOUD_DISK_RECEIVED = 116;
    public final static int CLOUD_DISK_SENT = -116;
    //非密聊天
    //文本
    public final static int NON_TRACE_TEXT_RECEIVED = 118;
    public final static int NON_TRACE_TEXT_SENT = -118;
    //图片
    public final static int NON_TRACE_IMAGE_RECEIVED = 119;
    public final static int NON_TRACE_IMAGE_SENT = -119;
    //保留的viewType区间
    public final static int RESERVED_POSITIVE = 200;
    /**
     * getViewType never returns either reserved value.
     */
    public final static int RESERVED_NEGATIVE = -200;
    //默认非已知消息
    public final static int DEFAULT_RECEIVED = 110;
    /**
     * These are the fallback for any subtype that the switch in getViewType does not list.
     */
    public final static int DEFAULT_SENT = -110;
    //贴图消息
    public final static int STICKER_RECEIVED = 111;
    public final static int STICKER_SENT = -111;
    //视频消息
    public final static int VIDEO_RECEIVED = 112;
    public final static int VIDEO_SENT = -112;
    //音视频通话消息
    public final static int AV_CHAT_RECEIVED = 113;
    public final static int AV_CHAT_SENT = -113;
    //聊天记录消息
    public final static int MERGE_RECEIVED = 114;
    public final static int MERGE_SENT = -114;
    //zoom 视频会议消息
    public final static int ZOOM_CONFERENCE_RECEIVED = 117;
    public final static int ZOOM_CONFERENCE_SENT = -117;

    /**
     * With SOURCE retention this annotation exists only for compile-time lint checks and
     * constrains nothing at run time.
     */
    @IntDef({SYSTEM_TIP,
            IMAGE_RECEIVED, IMAGE_SENT,
            AUDIO_RECEIVED, AUDIO_SENT,
            COMMON_RECEIVED, COMMON_SENT,
            FILE_RECEIVED, FILE_SENT,
            RICHTEXT_RECEIVED, RICHTEXT_SENT,
            LOCATION_RECEIVED, LOCATION_SENT,
            SHARE_RECEIVED, SHARE_SENT,
            TASKMNG_RECEIVED, TASKMNG_SENT,
            TELEPHONE_RECEIVED, TELEPHONE_SENT,
            RED_PACKET_RECEIVED, RED_PACKET_SENT,
            DEFAULT_RECEIVED, DEFAULT_SENT, GROUP_BULLETIN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    @Type
    public static int getViewType(@NonNull IMMessage message) {
        // This runs before the system-tip test because that test turns every group notification
        // into SYSTEM_TIP. A group notification with the bulletin-added subtype yields 3, and any
        // other group notification yields 1. A task notice becomes a tip only when it also carries
        // a task-management element.
        if (message.getMessageType() == MessageType.MESSAGE_NOTIFICATION_GROUP && message.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_BULLETIN_ADDED) {
            return ChatViewType.GROUP_BULLETIN;
        }
        //消息撤回、文件消息远端删除、任务通知、群通知、单聊撤回通知 均显示为系统提示
        if (message.getMsgDeliveryState() == IMMessage.DeliveryState.MSG_RECALL.getState()
                || message.getMsgDeliveryState() == IMMessage.DeliveryState.FILE_REMOTE_DELETE.getState()
                || (message.getElementTaskmng() != null && message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_TASK_NOTICE)
                || (message.getMessageType() == MessageType.MESSAGE_NOTIFICATION_GROUP)  || (message.getMessageType() == MessageType.MESSAGE_NOTIFICATION_NORMAL && (message.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_CANCEL || message.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_CANCEL2))) {
            // Recalled messages and remotely deleted files land here whatever their subtype, so
            // this check has to stay ahead of the subtype switch.
            return SYSTEM_TIP;
        }

        // This is reached only when none of the notification checks above matched. isSender true
        // picks the negative SENT layout, so an image the user sent maps to -101 and a received
        // one maps to 101.
        boolean myMessage = message.isSender();
        // From here the subtype alone picks the layout; a null subtype would throw
        // NullPointerException at this switch.
        switch (message.getMessageSubType()) {
            case MESSAGE_CHAT_COMMON:
            // TOMAN messages share the common text layout with ordinary chat messages.
            case MESSAGE_CHAT_TOMAN:
                return !myMessage ? COMMON_RECEIVED : COMMON_SENT;
            case MESSAGE_CHAT_BULLETIN:
                // Announcements sent as chat messages take the same layout as bulletin-added
                // notifications, whoever sent them.
                return ChatViewType.GROUP_BULLETIN;
            case MESSAGE_CHAT_VIBRATE:
                // Vibrate messages ignore the sender and render as a tip line.
                return SYSTEM_TIP;
            case MESSAGE_CHAT_IMAGE:
                return myMessage ? IMAGE_SENT : IMAGE_RECEIVED;
            case MESSAGE_CHAT_AUDIO:
                return myMessage ? AUDIO_SENT : AUDIO_RECEIVED;
            case MESSAGE_CHAT_FILE:
                // This is a plain substring test on the raw body, not a JSON parse. A body
                // containing "online":1 yields BULLETIN (2) on both sides. A null or empty body
                // skips the test and falls through to the normal file layouts.
                if (!TextUtils.isEmpty(message.getBody()) && message.getBody().contains("\"online\":1")) { //如果是在线文件, 显示tip
                    return BULLETIN;
                }
                return myMessage ? FILE_SENT : FILE_RECEIVED;
            case MESSAGE_CHAT_RICHTEXT:
                return myMessage ? RICHTEXT_SENT : RICHTEXT_RECEIVED;
            case MESSAGE_CHAT_LOCATION:
                return myMessage ? LOCATION_SENT : LOCATION_RECEIVED;
            case MESSAGE_CHAT_SHARE:
                return myMessage ? SHARE_SENT : SHARE_RECEIVED;
            case MESSAGE_CHAT_TASKMNG:
                return myMessage ? TASKMNG_SENT : TASKMNG_RECEIVED;
            case MESSAGE_CHAT_TELEPHONE:
                return myMessage ? TELEPHONE_SENT : TELEPHONE_RECEIVED;
            case MESSAGE_CHAT_RED_PACKET:
                return myMessage ? RED_PACKET_SENT : RED_PACKET_RECEIVED;
            case MESSAGE_CHAT_RED_PACKET_TIP:
            case MESSAGE_NOTIFICATION_NORMAL_P2P_RED_PACKET_TIP:
            case MESSAGE_NOTIFICATION_NORMAL_P2P_FILE_TIP:
                //红包、文件的提示
                return SYSTEM_TIP;
            case MESSAGE_CHAT_VIDEO_CONFERENCE:
                // Video conferences show as a tip line, while zoom conferences further down get
                // their own sent and received layouts.
                return SYSTEM_TIP;
            case MESSAGE_CHAT_COCO_TASK:
                return myMessage ? COCO_TASK_SENT : COCO_TASK_RECEIVED;
            case MESSAGE_CHAT_VIDEO:
                return myMessage ? VIDEO_SENT : VIDEO_RECEIVED;
            case MESSAGE_CHAT_CLOUD_DISK:
                return myMessage ? CLOUD_DISK_SENT : CLOUD_DISK_RECEIVED;
            // 非密聊天
            case MESSAGE_CHAT_NON_TRACE_TEXT:
                return myMessage ? NON_TRACE_TEXT_SENT : NON_TRACE_TEXT_RECEIVED;
            case MESSAGE_CHAT_NON_TRACE_IMAGE:
                return myMessage ? NON_TRACE_IMAGE_SENT : NON_TRACE_IMAGE_RECEIVED;
            // 贴图消息
            case MESSAGE_CHAT_STICKER:
                return myMessage ? STICKER_SENT : STICKER_RECEIVED;
            case MESSAGE_CHAT_AV_CHAT:
                return myMessage ? AV_CHAT_SENT : AV_CHAT_RECEIVED;
            case MESSAGE_CHAT_MERGE:
                return myMessage ? MERGE_SENT : MERGE_RECEIVED;
            case MESSAGE_CHAT_ZOOM_CONFERENCE:
                return myMessage ? ZOOM_CONFERENCE_SENT : ZOOM_CONFERENCE_RECEIVED;
            // This subtype differs from online-flagged file bodies, which become BULLETIN tips; it
            // renders as a common bubble, so a sent one maps to -100.
            case MESSAGE_CHAT_ONLINE_FILE:
                // 使用通用消息的布局
                return myMessage ? COMMON_SENT : COMMON_RECEIVED;
            // Any subtype without its own case still gets a bubble at plus or minus 110, so an
            // unlisted type never makes this method fail.
            default:
                //处理未知消息
                return myMessage ? DEFAULT_SENT : DEFAULT_RECEIVED;
        }
    }
}
