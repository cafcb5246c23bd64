/*
 * Runnable that reports completion: it passes the owning KLConfigTask's device to the progress
 * callback's onComplete, and does nothing when the callback is null.
 */
package com.branoro.iot.msmart.config.fastconnect;

import com.branoro.iot.msmart.config3.MSProgressCallback;

public final class CompleteNotifier implements Runnable {
    public MSProgressCallback callback;
    public KLConfigTask owner;

    public CompleteNotifier(KLConfigTask owner, MSProgressCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void run() {
        if (null != this.callback) {
            this.callback.onComplete(KLConfigTask.getDevice(owner));
        }
    }
}
