/*
 * For file-tip notifications, rewrites the message body into a key built from the file name, task
 * id and sid. It then flags the message when stored messages already have that same body. Other
 * subtypes, bodies that are not JSON objects, and any exception give false.
 */
package com.drarezo.im.filter;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.utils.GsonHelper;

import app.im.manager.LogManagerAccessor;
import app.im.manager.MessageManagerAccessor;

/**
 * desc 已接收过的文件过滤
 */
public class DownloadedMsgFilter implements MsgFilter {

    @Override
    public boolean shouldFilter(IMMessage message) {
        if (message.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_FILE_TIP) {
            try {
                JsonElement tipBodyElement = message.getBodyElement();
                if (null != tipBodyElement && tipBodyElement.isJsonObject()) {
                    JsonObject bodyJson = tipBodyElement.getAsJsonObject();
                    String sId = GsonHelper.getString(bodyJson, "sid");
                    String syncWebTaskId = GsonHelper.getString(bodyJson, "taskId");
                    // Fields are joined with the literal separator "|,|", so fName a.pdf, taskId
                    // t1 and sid s9 give a.pdf|,|t1|,|s9. The body is replaced before the lookup,
                    // so unflagged messages also keep the rewritten form.
                    String bodyObj = GsonHelper.getString(bodyJson, "fName") + "|,|" + syncWebTaskId + "|,|" + sId;
                    message.setBody(bodyObj);
                    return MessageManagerAccessor.getMessageManager().countByBody(bodyObj) > 0;
                }
            } catch (Exception ex) {
                LogManagerAccessor.getLogManager().e(ex);
            }
        }
        return false;
    }
}
