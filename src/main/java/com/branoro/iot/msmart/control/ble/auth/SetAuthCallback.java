/*
 * Chains two auth steps. It receives a device auth status, and when that status is
 * MSDeviceAuthCheck it starts the authentication-right step with MSDeviceAuthenticWait and the
 * same two callbacks. Any other status fails the callback with CODE_BLE_SET_AUTH_FAILED.
 */
package com.branoro.iot.msmart.control.ble.auth;

import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.entity.MSDeviceAuthType;
import com.branoro.iot.msmart.entity.MSErrorMessage;

public final class SetAuthCallback implements MSDataCallback {
    public BleConfigHandler session;
    public MSCallback callback;
    public MSDataCallback dataCallback;

    public SetAuthCallback(BleConfigHandler handler, MSCallback callback, MSDataCallback dataCallback) {
        this.session = handler;
        this.callback = callback;
        this.dataCallback = dataCallback;
    }

    @Override
    public void onComplete(Object result) {
        // The result must be an MSDeviceAuthType or the cast throws. A null result goes to the
        // error branch.
        MSDeviceAuthType type = (MSDeviceAuthType) result;
        if (type == MSDeviceAuthType.MSDeviceAuthCheck) {
            session.startAuthenticRight(MSDeviceAuthType.MSDeviceAuthenticWait, callback, dataCallback);
            return;
        }
        callback.onError(new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_SET_AUTH_FAILED, "status is not wait"));
    }

    /**
     * Makes the same decision as onComplete for a status that is already typed.
     */
    private void checkAuthStatus(MSDeviceAuthType result) {
        if (result == MSDeviceAuthType.MSDeviceAuthCheck) {
            session.startAuthenticRight(MSDeviceAuthType.MSDeviceAuthenticWait, callback, dataCallback);
            return;
        }
        callback.onError(new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_SET_AUTH_FAILED, "status is not wait"));
    }

    @Override
    public void onError(MSErrorMessage errorMessage) {
        // Errors go to callback, not to dataCallback.
        callback.onError(errorMessage);
    }
}
