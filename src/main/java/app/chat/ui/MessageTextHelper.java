/*
 * Turns an IM message into the text shown for it: a recall notice when the message was recalled,
 * otherwise a digest chosen by message type.
 */
package app.chat.ui;

import android.content.Context;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.api.type.SidType;
import com.drarezo.session.chat.ChatMessageHelper;
import com.branoro.connect.R;
import com.branoro.utils.GroupUtil;

import app.im.manager.SidManagerAccessor;

public class MessageTextHelper {

    /**
     * For a recall, the sender sees their own notice; others see a notice naming the sender in a
     * group chat, or a generic notice in any other session type.
     */
    public static String getMessageText(Context context,IMMessage message) {
        if(message.getDeliveryStateType() == IMMessage.DeliveryState.MSG_RECALL){
            String orgCurrentDomain = SidManagerAccessor.getSidManager().getCrossDomainAppkey(message.getSId());
            String currentDomain = MIMClient.getAppKey();
            // The session type is resolved from the message's session id, its cross-domain app key
            // and the current app key.
            SidType sidType = SidManagerAccessor.getSidManager().getType(message.getSId(),orgCurrentDomain, currentDomain);
            if(message.isSender()) {
                return context.getString(R.string.you_msg_recall);
            }else{
                if(sidType==SidType.GROUPCHAT) {
                    return context.getString(R.string.msg_recall, message.getFName());
                }else{
                    return context.getString(R.string.mc_h_withdrawed_message);
                }
            }
        }else{
            return getChatMessageText(context,message);
        }

    }
    public static  String getChatMessageText(Context context , IMMessage message) {
        MessageType type = message.getMessageType();
        // Chat and normal notifications use the shared digest builder.
        if (type == MessageType.MESSAGE_CHAT || type == MessageType.MESSAGE_NOTIFICATION_NORMAL) {
            return ChatMessageHelper.buildDigest(context,message, true);
        } else if (type == MessageType.MESSAGE_NOTIFICATION_GROUP) {
            String orgCurrentDomain = SidManagerAccessor.getSidManager().getCrossDomainAppkey(message.getSId());
            String currentDomain = MIMClient.getAppKey();
            SidType sidType = SidManagerAccessor.getSidManager().getType(message.getSId(), orgCurrentDomain, currentDomain);
            //群组通知
            StringBuilder builder = new StringBuilder();
            // Only group chat and group notice sessions produce notice text; any other session
            // type yields an empty string.
            switch (sidType){
                case GROUPCHAT:
                case GROUP_NOTICE:
                    builder.append(GroupUtil.getNotice(context, message));
                    break;
            }
            return builder.toString();
        } else {
            // Any other message type is shown as the bracketed unknown-type label.
            return "[" + context.getString(R.string.mc_chat_unknown_type) + "]";
        }

    }
}
