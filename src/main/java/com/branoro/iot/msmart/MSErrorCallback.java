package com.branoro.iot.msmart;

import com.branoro.iot.msmart.entity.MSErrorMessage;

/**
 * Told when an SDK operation fails.
 */
public interface MSErrorCallback {

    void onError(MSErrorMessage errorMessage);
}
