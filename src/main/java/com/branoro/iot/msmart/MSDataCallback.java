package com.branoro.iot.msmart;

import com.branoro.iot.msmart.entity.MSErrorMessage;

/**
 * Result of an SDK call that returns data.
 */
public interface MSDataCallback<T> extends MSErrorCallback {

    void onComplete(T data);

    void onError(MSErrorMessage errorMessage);
}
