/*
 * Routes each incoming response. It first goes to RequestWrapper.dispatchResponse so that a call
 * blocked on its sq receives it, then it is sent by cid to the auth, message, cache or multi-port
 * handlers. Some cids are accepted and ignored. Exceptions are caught and logged rather than
 * passed on.
 */
package com.drarezo.im.core;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.network.ImResponse;

import app.im.manager.LogManagerAccessor;

public class ResponseHandler {
    public static void handleResponse(ImResponse imResponse) {
        try {
            RequestWrapper.dispatchResponse(imResponse.getSq(), imResponse);
            // Dispatch runs first for every cid, unknown ones included. A null cid makes the
            // switch throw NullPointerException, which the catch logs.
            switch (imResponse.getCid()) {
                case "login":
                    ImAuth.getInstance().handleLoginResponse(imResponse);
                    break;

                case "kicked":
                    ImAuth.getInstance().handleKickedResponse(imResponse);
                    break;

                case "sendMsg":
                    break;

                case "syncDone":
                    ImAuth.getInstance().handleSyncDoneResponse(imResponse);
                    break;

                case "msg":
                case "offMsg":
                    ImReceiveMsg.getInstance().handleResponse(imResponse);
                    break;
                case "setCache":
                    ImSetCache.getInstance().onCacheResponse(imResponse);
                    break;
                case "get_teams":
                    break;
                case "refreshOnlineStatus":
                    break;
                case "multiPortLogin":
                    ImMultiPortLogin.Companion.parseLoginResponseState(imResponse);
                    break;
                default:
                    LogManagerAccessor.getLogManager().e("unknown cid :" + imResponse.getCid());
                    break;
            }
        } catch (Exception e) {
            LogManagerAccessor.getLogManager().e(e);
        } finally {
            if (MIMClient.isDebug() == true)
                LogManagerAccessor.getLogManager().d("handleResult finally cid =" + imResponse.getCid());
        }
    }

}
