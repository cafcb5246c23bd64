package com.branoro.iot.msmart.config.auth;

import com.branoro.iot.msmart.entity.MSDeviceAuthType;

/**
 * An action the caller takes on a running Bluetooth bind (MSDeviceConfigManager.doConfigAction):
 * check the device's authorisation, or set it to the given auth type.
 */
public class ConfigAction {

    public enum ActionType {
        BleComboAuthCheck,
        BleComboAuthSet
    }

    public final ActionType actionType;

    public final MSDeviceAuthType authType;

    public ConfigAction(ActionType actionType, MSDeviceAuthType authType) {
        this.actionType = actionType;
        this.authType = authType;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public MSDeviceAuthType getAuthType() {
        return authType;
    }
}
