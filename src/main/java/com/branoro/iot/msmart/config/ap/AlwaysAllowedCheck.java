/*
 * A connect check whose condition always passes, tied to the config task that encloses the
 * write-wifi handler.
 */
package com.branoro.iot.msmart.config.ap;

public final class AlwaysAllowedCheck extends DeviceApConfigTask.ConnectCheck {
    public DeviceApConfigTask.WriteWifiHandler owner;

    public AlwaysAllowedCheck(DeviceApConfigTask.WriteWifiHandler owner) {
        // ConnectCheck is an inner class of the config task, so its constructor must be called on
        // that enclosing instance, reached through owner.outer.
        owner.outer.super();
        this.owner = owner;
    }

    @Override
    public final boolean checkCondition() {
        return true;
    }
}
