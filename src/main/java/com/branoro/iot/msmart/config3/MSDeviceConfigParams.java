package com.branoro.iot.msmart.config3;

import android.content.Context;

/**
 * Base of the parameters of every configuration type (AP, fast connect, Bluetooth). It carries the
 * context the task runs in; a subclass adds what its type needs.
 */
public abstract class MSDeviceConfigParams {

    public Context context;

    public Context getContext() {
        return context;
    }

    public MSDeviceConfigParams setContext(Context context) {
        this.context = context;
        return this;
    }

    /**
     * Names the device a configuration is for. Two Bluetooth starts with the same identity are
     * the same configuration (MSDeviceConfigAdapter keeps the running task); null names none.
     */
    public String identify() {
        return null;
    }
}
