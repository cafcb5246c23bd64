/*
 * Receives a decoded state map from LuaManager.decodeStatus and merges it into a registry entry,
 * creating the entry's MSDeviceState if needed. It reports back to handleDataWithTime through the
 * shared MSErrorMessage: error code 0 on success, or the decoder's code on error.
 */
package com.branoro.iot.msmart.control;

import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.entity.MSDeviceState;
import com.branoro.iot.msmart.entity.MSErrorMessage;

import java.util.Map;

public final class StateUpdateCallback implements MSDataCallback {
    /**
     * The same entry object the registry map holds, so updates show through the registry unless
     * the device was removed in the meantime.
     */
    public DeviceRegistry.DeviceEntry entry;
    public MSErrorMessage message;
    /**
     * Publish time of the data. Long.MAX_VALUE means no time was given, and then the latest update
     * time is left alone.
     */
    public long timestamp;
    public DeviceRegistry registry;

    public StateUpdateCallback(DeviceRegistry deviceRegistry, DeviceRegistry.DeviceEntry deviceEntry, long timestamp, MSErrorMessage msErrorMessage) {
        this.registry = deviceRegistry;
        this.entry = deviceEntry;
        this.timestamp = timestamp;
        this.message = msErrorMessage;
    }

    /**
     * Performs the same steps as onComplete.
     */
    private void applyStateMap(Map<String, Object> stateMap) {
        DeviceRegistry.DeviceEntry entry = this.entry;
        MSDeviceState deviceState = entry.state;
        if (deviceState == null) {
            deviceState = new MSDeviceState(entry.device.getDeviceID(), this.entry.device.getDeviceSN());
            this.entry.state = deviceState;
        }
        deviceState.updateWithMap(stateMap);
        long timestamp = this.timestamp;
        if (timestamp != Long.MAX_VALUE) {
            deviceState.setLatestUpdateTime(timestamp);
        }
        this.message.setErrorCode(0);
    }

    @Override // com.branoro.iot.msmart.MSDataCallback
    public final void onComplete(Object obj) {
        // The decoder result must be a string-keyed map; any other type throws ClassCastException
        // here. Example: with timestamp 1500, the state is merged and its latest update time
        // becomes 1500.
        Map<String, Object> stateMap = (Map<String, Object>) obj;
        DeviceRegistry.DeviceEntry entry = this.entry;
        MSDeviceState deviceState = entry.state;
        if (deviceState == null) {
            deviceState = new MSDeviceState(entry.device.getDeviceID(), this.entry.device.getDeviceSN());
            this.entry.state = deviceState;
        }
        deviceState.updateWithMap(stateMap);
        long timestamp = this.timestamp;
        if (timestamp != Long.MAX_VALUE) {
            deviceState.setLatestUpdateTime(timestamp);
        }
        this.message.setErrorCode(0);
    }

    @Override // com.branoro.iot.msmart.MSDataCallback
    public final void onError(MSErrorMessage msErrorMessage) {
        this.message.setErrorCode(msErrorMessage.getErrorCode());
    }
}
