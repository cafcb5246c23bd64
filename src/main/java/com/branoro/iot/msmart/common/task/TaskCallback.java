package com.branoro.iot.msmart.common.task;

/** Told the result of a BackgroundTask once its work is done. */
public interface TaskCallback {

    void onComplete(Object result);
}
