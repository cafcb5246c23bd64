/*
 * Turns server responses about login, kicks and sync completion into status changes on the shared
 * ImStatus. A successful login parses multi-port data, sends a sync-done request, sets
 * LOGIN_SUCCESS and starts sticky auto-sync, while a failed sync-done response just sends that
 * request again.
 */
package com.drarezo.im.core;

import com.google.gson.JsonObject;
import com.drarezo.im.api.type.ImResponseCode;
import com.drarezo.im.api.type.StatusCode;
import com.drarezo.im.api.utils.ImTextUtils;
import com.drarezo.im.network.ImRequest;
import com.drarezo.im.network.ImResponse;
import com.drarezo.im.utils.GsonHelper;

import app.im.manager.ChatManagerAccessor;

public class ImAuth {
    public static ImAuth instance;

    /**
     * Lazily creates the shared instance on the first call.
     */
    public static ImAuth getInstance() {
        if (instance == null) {
            instance = new ImAuth();
        }
        return instance;
    }

    public void handleKickedResponse(ImResponse response) {
        String msg;
        String code;
        JsonObject data = response.getData();
        GsonHelper.getString(data, "from");
        String reason = GsonHelper.getString(data, "reason");
        // Only these two reason strings change the status, mapping to IM_1001 and IM_1002 with the
        // reason as message; any other reason leaves the status as it is.
        if (ImTextUtils.equals(reason, "same account login")) {
            code = ImResponseCode.IM_1001.getCode();
            msg = reason;
            ImStatus.getInstance().setStatusCode(StatusCode.builder(StatusCode.KICKED).code(code).msg(msg));
        } else if (ImTextUtils.equals(reason, "admin operate")) {
            code = ImResponseCode.IM_1002.getCode();
            msg = reason;
            ImStatus.getInstance().setStatusCode(StatusCode.builder(StatusCode.KICKED).code(code).msg(msg));
        }
    }

    public void handleLoginResponse(ImResponse response) {
        if (!response.isSuccess()) {
            // Error code 12401 becomes TIMEOUT; any other failure becomes LOGIN_FAILED carrying
            // the server's own code and message.
            if (ImTextUtils.equals(response.getErrorCode(), "12401")) {
                ImStatus.getInstance().setStatusCode(StatusCode.TIMEOUT);
            } else {
                ImStatus.getInstance().setStatusCode(StatusCode.builder(StatusCode.LOGIN_FAILED).code(response.getErrorCode()).msg(response.getErrorMsg()));
            }
        } else {
            ImMultiPortLogin.Companion.parseLoginResponse(response);
            // The sync-done request is sent before the status becomes LOGIN_SUCCESS.
            ChatManagerAccessor.getChatManager().sendBytes(ImRequest.prepareSyncDone());
            ImStatus.getInstance().setStatusCode(StatusCode.LOGIN_SUCCESS);
            ImSetCache.getInstance().autoSyncSticky();
        }
    }

    public void handleSyncDoneResponse(ImResponse response) {
        if (!response.isSuccess()) {
            // There is no retry count or delay: each failed response triggers exactly one more
            // send.
            ChatManagerAccessor.getChatManager().sendBytes(ImRequest.prepareSyncDone());
        }
    }
}
