package com.drarezo.muc.api.callback;

import com.drarezo.muc.api.model.LoginInfo;

/**
 * Outcome of one login request.
 */
public interface MucLoginCallback {
    void success(LoginInfo loginInfo);

    void error(Throwable throwable);
}
