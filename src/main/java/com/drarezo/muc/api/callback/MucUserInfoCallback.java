package com.drarezo.muc.api.callback;

import com.drarezo.muc.api.model.UserDetail;

/**
 * Outcome of one user-info request.
 */
public interface MucUserInfoCallback {
    void success(UserDetail userDetail);

    void error(Throwable throwable);
}
