/*
 * Gives user-level access to REST observables for network config and app access, a multi-port
 * login check, and online-status lookups over the IM request channel. Both status lookups return
 * null without sending when hasPendingSameSession reports a matching request already in flight.
 */
package com.drarezo.im.impl;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.drarezo.im.api.exception.ImResponseException;
import com.drarezo.im.api.manager.UserManager;
import com.drarezo.im.api.model.OnlineStatusUser;
import com.drarezo.im.api.model.UserCfgNetwork;
import com.drarezo.im.api.model.UserOnlineStatus;
import com.drarezo.im.api.utils.ImTextUtils;
import com.drarezo.im.core.ImMultiPortLogin;
import com.drarezo.im.core.RequestWrapper;
import com.drarezo.im.network.ImRequest;
import com.drarezo.im.network.ImResponse;
import com.drarezo.im.rest.ImRestHelper;
import com.drarezo.im.rest.ImResult;
import com.drarezo.im.utils.GsonHelper;

import io.reactivex.Observable;

/**
 * 客户端己方相关接口
 */

public class UserManagerImpl implements UserManager {
    @Override
    public Observable<ImResult<UserCfgNetwork>> checkCfgNetwork() {
        return ImRestHelper.getInstance().getCfgNetwork();
    }

    @Override
    public Observable<JsonElement> getAccess() {
      return ImRestHelper.getInstance().getAppAccess();
    }

    @Override
    public boolean isPcOnline() {
        return ImMultiPortLogin.Companion.hasLoginPorts();
    }

    /**
     * 批量获取用户在线状态
     *
     * @throws ImResponseException
     */
    @Override
    public OnlineStatusUser refreshOnlineStatus(String[] usernames, String[] appkeys) throws ImResponseException {
        RequestWrapper request = ImRequest.prepareRefreshOnlineStatus(usernames, appkeys);
        if (request.hasPendingSameSession()) {
            return null;
        } else {
            // Returns the whole response parsed as OnlineStatusUser. Any ImResponseException from
            // executeAs reaches the caller.
            return request.executeAs(OnlineStatusUser.class);
        }
    }

    /**
     * 获取用户在线状态
     *
     * @throws ImResponseException
     */
    @Override
    public UserOnlineStatus refreshOnlineStatus(String username, String appkey) throws ImResponseException {
        // Sends the same batch request with one-element arrays, then reads the raw "users" array
        // itself. It returns the first entry whose username equals the requested one, or null if
        // the request is pending, the data is missing, or no entry matches.
        RequestWrapper request = ImRequest.prepareRefreshOnlineStatus(new String[]{username}, new String[]{appkey});
        if (request.hasPendingSameSession()) {
            return null;
        } else {
            ImResponse imResponse = request.execute();
            if (imResponse != null && imResponse.getData() != null) {
                JsonArray jsonArray = GsonHelper.getJsonArray(imResponse.getData(), "users");
                if (jsonArray != null) {
                    for (JsonElement json : jsonArray) {
                        if (json != null) {
                            // A fresh Gson is built for each element, and null elements are
                            // skipped before parsing.
                            UserOnlineStatus status = new Gson().fromJson(json, UserOnlineStatus.class);
                            if (ImTextUtils.equals(username, status.getUsername())) {
                                return status;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }
}
