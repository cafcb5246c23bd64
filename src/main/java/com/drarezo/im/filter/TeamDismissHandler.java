/*
 * Keeps the ImGroupNotice id set in step with group notifications and uses it to flag chat
 * messages. A P2P-joined notice removes the message's sid, while a dismissed or P2P-left notice
 * adds it; group notices themselves are never flagged. A chat message is flagged when its sid is
 * in the set, or when it is non-trace text or image whose remaining time is -1.
 */
package com.drarezo.im.filter;

import com.drarezo.im.api.manager.NonTraceManager;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.core.ImGroupNotice;

public class TeamDismissHandler implements MsgFilter {
    @Override
    public boolean shouldFilter(IMMessage message) {
        if (message.getMessageType() == MessageType.MESSAGE_NOTIFICATION_GROUP) {
            switch (message.getMessageSubType()) {
                case MESSAGE_NOTIFICATION_GROUP_P2P_JOINED:
                    ImGroupNotice.removeNoticeId(message.getSId());
                    break;
                case MESSAGE_NOTIFICATION_GROUP_DISMISSED:
                case MESSAGE_NOTIFICATION_GROUP_P2P_LEAVED:
                    ImGroupNotice.addNoticeId(message.getSId());
                    break;
            }
        } else if (message.getMessageType() == MessageType.MESSAGE_CHAT) {
            if (message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_NON_TRACE_TEXT || message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_NON_TRACE_IMAGE) {
                long timeLeft = NonTraceManager.Companion.get().remainingTime(message.getMid());
                if (timeLeft == -1) return true;
            }
            return ImGroupNotice.containsNoticeId(message.getSId());
        }
        return false;
    }
}
