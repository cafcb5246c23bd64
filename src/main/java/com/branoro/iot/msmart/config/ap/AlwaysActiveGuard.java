/*
 * Connect check whose condition is always true, bound to the owner's task instance; the
 * reconnect-router failure path installs it as the step's retry check.
 */
package com.branoro.iot.msmart.config.ap;

public final class AlwaysActiveGuard extends DeviceApConfigTask.ConnectCheck {

    // 外部类引用
    public ReconnectRouterFinishListener owner;
    
    public AlwaysActiveGuard(ReconnectRouterFinishListener owner) {
        owner.runner.outer.super();
        this.owner = owner;
    }

    @Override
    public final boolean checkCondition() {
        return true;
    }
}
