package com.drarezo.muc.api.callback;

import androidx.lifecycle.LifecycleObserver;

import com.drarezo.muc.api.MucSdk;

/**
 * Told of every login attempt, its outcome and of logout. Observed on a lifecycle, remove() is
 * called by the implementer (on ON_DESTROY) to unregister itself.
 */
public interface MucAuthListener extends LifecycleObserver {

    /**
     * @param isLoginAuto true when the attempt uses the stored token password (auto login)
     */
    default void onStartLogin(boolean isLoginAuto) {
    }

    void onLoginSuccess(com.drarezo.muc.api.model.LoginInfo loginInfo);

    void onLoginFail(Throwable error);

    void onLogout();

    /**
     * Unregisters this listener from the SDK.
     */
    default void remove() {
        if (MucSdk.isSdkInitialized()) {
            MucSdk.getInstance().removeAuthListener(this);
        }
    }
}
