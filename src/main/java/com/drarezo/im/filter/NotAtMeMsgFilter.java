/*
 * Flags task-notice chat messages whose bus_type is not TASK_UPDATE when the current username does
 * not appear in the body's atIds array. TASK_UPDATE notices, an empty username, other subtypes and
 * non-object bodies are never flagged. Exceptions are logged and give false.
 */
package com.drarezo.im.filter;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.api.utils.ImTextUtils;
import com.drarezo.im.utils.GsonHelper;

import app.im.manager.LogManagerAccessor;

/**
 * 任务群通知：没有@我的消息过滤
 *
 */
public class NotAtMeMsgFilter implements MsgFilter {
    @Override
    public boolean shouldFilter(IMMessage message) {
        if (message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_TASK_NOTICE) {
            try {
                JsonElement el = message.getBodyElement();
                if (null != el && el.isJsonObject()) {
                    JsonObject json = el.getAsJsonObject();
                    String bus_type = GsonHelper.getString(json, "bus_type");
                    if (!ImTextUtils.equals(bus_type, "TASK_UPDATE") && !ImTextUtils.isEmpty(MIMClient.getUsername())) {
                        JsonArray atIds = GsonHelper.getJsonArray(json, "atIds");
                        // This is a substring test on the array's JSON text; for example, atIds
                        // ["u1","u2"] with username u2 matches, so the message is not flagged. A
                        // null atIds throws here and ends in the catch.
                        if (!atIds.toString().contains(MIMClient.getUsername())) {
                            return true;
                        }
                    }
                }
            } catch (Exception ex) {
                LogManagerAccessor.getLogManager().e(ex);
            }
        }
        return false;
    }
}
