/*
 * Wraps an open listener so that, after passing on the Bluetooth on or off outcome, it unregisters
 * the manager's state receiver, which makes each registration report a single outcome.
 */
package com.branoro.iot.msmart;

public final class OpenListenerWrapper implements MSBleOpenListener {

    public BleDeviceManager manager;
    public MSBleOpenListener listener;

    public OpenListenerWrapper(BleDeviceManager manager, MSBleOpenListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public final void offSuccess() {
        // The caller's listener is always called before the receiver is removed.
        listener.offSuccess();
        BleDeviceManager.unregisterStateReceiver(manager);
    }

    @Override
    public final void onSuccess() {
        listener.onSuccess();
        BleDeviceManager.unregisterStateReceiver(manager);
    }
}
