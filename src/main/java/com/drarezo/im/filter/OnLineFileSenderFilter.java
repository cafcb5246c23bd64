/*
 * Flags chat file messages for which isSender() is true and whose raw body text contains
 * "online":1. Any exception, such as a null body, prints the trace and gives false.
 */
package com.drarezo.im.filter;

import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.type.MessageType;

public class OnLineFileSenderFilter implements MsgFilter {
    @Override
    public boolean shouldFilter(IMMessage message) {
        try {
            boolean isOnlineFile = message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_FILE && message.getBody().contains("\"online\":1");
            return isOnlineFile && message.isSender();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
