package com.drarezo.im.api.manager;

import com.drarezo.im.api.MIMClient;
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

public interface UserManager {
    /** The manager MIMClient holds for the logged-in user. */
    static UserManager get() {
        return MIMClient.getManager(UserManager.class);
    }

    Observable<ImResult<UserCfgNetwork>> checkCfgNetwork();
    Observable<JsonElement> getAccess();
    boolean isPcOnline();
    OnlineStatusUser refreshOnlineStatus(String[] usernames, String[] appkeys) throws ImResponseException;
    UserOnlineStatus refreshOnlineStatus(String username, String appkey) throws ImResponseException;
}
