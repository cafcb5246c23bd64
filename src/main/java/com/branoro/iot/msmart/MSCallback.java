package com.branoro.iot.msmart;

import com.branoro.iot.msmart.entity.MSErrorMessage;

/**
 * Result of an SDK call that returns no data.
 */
public interface MSCallback extends MSErrorCallback {

    void onComplete();

    void onError(MSErrorMessage errorMessage);
}
