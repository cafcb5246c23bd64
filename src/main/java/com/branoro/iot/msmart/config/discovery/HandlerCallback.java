/*
 * Adapts Handler.Callback to a HandlerTask by forwarding every message to the task's own
 * handleMessage.
 */
package com.branoro.iot.msmart.config.discovery;

import android.os.Handler;
import android.os.Message;

public final class HandlerCallback
        implements Handler.Callback {
    public HandlerTask task;

    public HandlerCallback(HandlerTask task) {
        this.task = task;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        return this.task.handleMessage(msg);
    }
}
