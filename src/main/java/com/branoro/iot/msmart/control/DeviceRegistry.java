/*
 * Keeps the in-memory device list. Each device is stored once per serial number, in a DeviceEntry
 * together with its latest MSDeviceState, and a second map points device IDs at serial numbers, so
 * an ID lookup resolves in two steps. Several IDs can point to one serial number, because
 * bindDeviceId adds a mapping without removing the old one. Pushed state maps and raw data are
 * merged only when their publish time is not older than the last recorded one; raw data is decoded
 * by LuaManager through StateUpdateCallback. Adds and removals are synchronized on the registry,
 * while several reads go straight to the concurrent maps.
 */
package com.branoro.iot.msmart.control;

import android.text.TextUtils;

import com.branoro.iot.msmart.MSClientContext;
import com.branoro.iot.msmart.common.WifiDatagram;
import com.branoro.iot.msmart.common.http.HttpResponse;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSDevice;
import com.branoro.iot.msmart.entity.MSDeviceState;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.lua.LuaManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DeviceRegistry {
    public static final DeviceRegistry INSTANCE = new DeviceRegistry();

    public static DeviceRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Clears LuaManager only; the device and ID maps are left as they are.
     */
    public static void release() {
        LuaManager.getInstance().clear();
    }

    /**
     * Device ID to serial number. It holds only IDs that passed the check in addDevice or arrived
     * through bindDeviceId.
     */
    public final Map<String, String> deviceIdToSn = new ConcurrentHashMap<>();
    /**
     * Serial number to entry; the serial number is the primary key for every stored device.
     */
    public final Map<String, DeviceEntry> snToEntry = new ConcurrentHashMap<>();

    /**
     * A device with an empty serial number is rejected. Re-adding a known serial number replaces
     * the stored device object but keeps its state, and copies the LAN online flag over from the
     * old object.
     */
    public synchronized void addDevice(MSDevice device) {
        SdkLogger.logInfo("MideaSDK The add device:" + device.toString());
        if (TextUtils.isEmpty(device.getDeviceSN())) {
            SdkLogger.logError("The add device sn is empty");
            return;
        }
        DeviceEntry entry = snToEntry.get(device.getDeviceSN());
        if (entry == null) {
            entry = new DeviceEntry();
            snToEntry.put(device.getDeviceSN(), entry);
        }

        if (entry.device != null) {
            device.setLanOnline(entry.device.isLanOnline());
        }

        entry.device = device;
        // The ID is indexed only when it differs, ignoring case, from what
        // HttpResponse.buildDeviceId(null, null) returns, and is not "0". Otherwise the device can
        // be found by serial number but not by ID.
        if (!HttpResponse.buildDeviceId(null, null).equalsIgnoreCase(device.getDeviceID())
                && !device.getDeviceID().equals("0")) {
            deviceIdToSn.put(device.getDeviceID(), device.getDeviceSN());
        }
    }

    /**
     * Does nothing for an unknown serial number. The new ID is added to the index and written to
     * the device, and any earlier ID stays mapped to the same serial number.
     */
    public void bindDeviceId(String deviceSn, String deviceId) {
        DeviceEntry entry = snToEntry.get(deviceSn);
        if (entry != null) {
            deviceIdToSn.put(deviceId, deviceSn);
            String oldDeviceId = entry.device.getDeviceID();
            if (!oldDeviceId.equalsIgnoreCase(deviceId)) {
                entry.device.setDeviceID(deviceId);
            }
        }
    }

    /**
     * Unknown IDs are ignored. The flag is set on the stored device object; addDevice carries over
     * only the LAN flag, so a re-add replaces this one with the new object's value.
     */
    public void setWanOnline(String deviceId, boolean wanOnline) {
        String sn = deviceIdToSn.get(deviceId);
        if (!TextUtils.isEmpty(sn)) {
            DeviceEntry entry = snToEntry.get(sn);
            if (entry != null) {
                entry.device.setWanOnline(wanOnline);
                return;
            }
        }
    }

    private void applyWanOnline(String deviceSn, boolean wanOnline) {
        DeviceEntry entry = snToEntry.get(deviceSn);
        if (entry != null) {
            entry.device.setWanOnline(wanOnline);
        }
    }

    /**
     * Only the entry lookup is locked; the state is created and merged after the lock is released.
     * Unlike onPushState, there is no timestamp check and the latest update time is not set.
     * Returns false only when the serial number is unknown.
     */
    public boolean updateState(String deviceSn, Map<String, Object> state) {
        DeviceEntry entry;
        synchronized (this) {
            entry = snToEntry.get(deviceSn);
        }
        if (entry != null) {
            MSDeviceState deviceState = entry.state;
            if (deviceState == null) {
                deviceState = new MSDeviceState(entry.device.getDeviceID(), entry.device.getDeviceSN());
                entry.state = deviceState;
            }
            deviceState.updateWithMap(state);
            return true;
        } else {
            SdkLogger.logError("The device is not exist.");
            return false;
        }
    }

    /**
     * Returns false when the ID or its serial number is unknown, and true otherwise, including
     * when the data is dropped as stale. Example: with a latest update time of 1000, pubTs 900 is
     * dropped, while 1000 or 1200 is merged, and 1200 becomes the new latest time.
     */
    public boolean onPushState(String deviceId, Map<String, Object> state, long pubTs) {
        String sn = deviceIdToSn.get(deviceId);
        if (!TextUtils.isEmpty(sn)) {
            getDeviceBySn(sn);
            SdkLogger.logDebug("The receive push data pubTs time:" + pubTs);
            DeviceEntry entry;
            synchronized (this) {
                entry = snToEntry.get(sn);
            }
            if (entry != null) {
                MSDeviceState deviceState = entry.state;
                if (deviceState != null && pubTs < deviceState.getLatestUpdateTime()) {
                    SdkLogger.logDebug("The received data is too old. This timeStamp :" + pubTs
                            + " The latest update timeStamp :" + entry.state.getLatestUpdateTime());
                    return true;
                }
                MSDeviceState stateToUpdate = entry.state;
                if (stateToUpdate == null) {
                    stateToUpdate = new MSDeviceState(entry.device.getDeviceID(), entry.device.getDeviceSN());
                    entry.state = stateToUpdate;
                }
                stateToUpdate.updateWithMap(state);
                // Long.MAX_VALUE marks a push without its own time: it always passes the staleness
                // check but leaves the latest update time unchanged.
                if (pubTs != 9223372036854775807L) {
                    stateToUpdate.setLatestUpdateTime(pubTs);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Raw push without a publish time, handled as the Long.MAX_VALUE case of handleDataWithTime.
     */
    public boolean onPushData(String deviceId, byte[] data) {
        String sn = deviceIdToSn.get(deviceId);
        return !TextUtils.isEmpty(sn) && handleDataWithTime(sn, data, Long.MAX_VALUE);
    }

    public boolean onPushDataWithTime(String deviceId, byte[] data, long pubTs) {
        String sn = deviceIdToSn.get(deviceId);
        if (!TextUtils.isEmpty(sn)) {
            getDeviceBySn(sn);
            SdkLogger.logDebug("The receive push data pubTs time:" + pubTs);
            return handleDataWithTime(sn, data, pubTs);
        }
        return false;
    }

    /**
     * Resolves the ID to a serial number, then to the stored device. Returns null for an empty or
     * unknown ID.
     */
    public MSDevice getDevice(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return null;
        }
        String tempId = deviceIdToSn.get(deviceId);
        if (!TextUtils.isEmpty(tempId)) {
            return getDeviceBySn(tempId);
        }
        return null;
    }

    public MSDevice getDeviceBySn(String deviceSn) {
        if (TextUtils.isEmpty(deviceSn)) {
            return null;
        }
        DeviceEntry entry = snToEntry.get(deviceSn);
        if (entry != null) {
            return entry.device;
        }
        return null;
    }

    private boolean handleData(String deviceSn, byte[] data) {
        return handleDataWithTime(deviceSn, data, Long.MAX_VALUE);
    }

    /**
     * Returns false only when the serial number is not registered. Empty data, a null payload and
     * stale data are logged and still return true; otherwise the result comes from the decode
     * outcome in msErrorMessage. Because the check is pubTs >= latest time, data with the same
     * time as the last update is accepted, and any time is accepted while there is no state yet.
     */
    public boolean handleDataWithTime(String deviceSn, byte[] data, long pubTs) {
        DeviceEntry entry;
        String errorMsg;
        synchronized (this) {
            entry = snToEntry.get(deviceSn);
        }
        if (entry != null) {
            MSDeviceState deviceState = entry.state;
            if (deviceState == null || pubTs >= deviceState.getLatestUpdateTime()) {
                if (data == null || data.length == 0) {
                    errorMsg = "The received data body size is 0 ";
                } else {
                    // Raw data is used as-is when it does not parse as a datagram
                    WifiDatagram datagramResponse = WifiDatagram.parse(data);
                    byte[] payload;
                    if (datagramResponse == null) {
                        payload = data;
                    } else {
                        payload = datagramResponse.getPayload();
                    }
                    if (payload == null) {
                        errorMsg = "The received data body is null " + MSClientContext.getInstance().hasValidCredentials();
                    } else {
                        // Shared with StateUpdateCallback, which writes the decode result into its
                        // error code.
                        MSErrorMessage msErrorMessage = new MSErrorMessage();
                        LuaManager.getInstance().decodeStatus(entry.device.getDeviceType(),
                                entry.device.getDeviceSubtype(),
                                entry.device.getDeviceSN(),
                                entry.device.getDeviceEnterpriseCode(),
                                entry.device.getSmartProductId(),
                                payload,
                                new StateUpdateCallback(this, entry, pubTs, msErrorMessage));
                        // The result reads the error code right after decodeStatus returns, so it
                        // reflects the callback only if decodeStatus calls it before returning.
                        return msErrorMessage.getErrorCode() == 0;
                    }
                }
            } else {
                errorMsg = "The received data is too old. This timeStamp :" + pubTs
                        + " The latest update timeStamp :" + entry.state.getLatestUpdateTime();
            }
            SdkLogger.logDebug(errorMsg);
            return true;
        }
        SdkLogger.logError("MSDevice not added.");
        return false;
    }

    /**
     * Snapshot list; entries whose device is still null are left out.
     */
    public List<MSDevice> getDevices() {
        List<MSDevice> list = new ArrayList<>();
        for (DeviceEntry entry : snToEntry.values()) {
            if (entry.device != null) {
                list.add(entry.device);
            }
        }
        return list;
    }

    /**
     * Once the state is dropped, the next pushed data or state for this device is accepted
     * whatever its publish time, since the staleness check has no earlier time to compare against.
     */
    public boolean clearState(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return false;
        }
        String tempId = deviceIdToSn.get(deviceId);
        if (!TextUtils.isEmpty(tempId)) {
            DeviceEntry entry = snToEntry.get(tempId);
            if (entry != null) {
                entry.state = null;
                return true;
            }
        }
        return false;
    }

    /**
     * Each serial number is removed in turn from a copy of the key set. The ID map is then
     * cleared, which also drops IDs that pointed at no stored serial number.
     */
    public synchronized void removeAllDevices() {
        SdkLogger.logDebug("The remove all device");
        List<String> snList = new ArrayList<>(snToEntry.keySet());
        for (String sn : snList) {
            removeDeviceBySn(sn);
        }
        deviceIdToSn.clear();
    }

    public synchronized void removeDeviceById(String deviceId) {
        SdkLogger.logDebug("The remove device, deviceId:" + deviceId);
        String tempId = deviceIdToSn.get(deviceId);
        if (!TextUtils.isEmpty(tempId)) {
            removeDeviceBySn(tempId);
        }
    }

    private synchronized void resetAll() {
        removeAllDevices();
    }

    /**
     * Collects every ID mapped to this serial number, compared ignoring case, and only then
     * removes them, since bindDeviceId can leave several IDs on one serial number.
     */
    private synchronized void removeDeviceBySn(String deviceSn) {
        SdkLogger.logDebug("The remove device, sn:" + deviceSn);
        DeviceEntry entry = snToEntry.get(deviceSn);
        if (entry != null) {
            snToEntry.remove(deviceSn);
            List<String> deviceIdList = new ArrayList<>();
            for (String deviceId : deviceIdToSn.keySet()) {
                String sn = deviceIdToSn.get(deviceId);
                if (sn.equalsIgnoreCase(deviceSn)) {
                    deviceIdList.add(deviceId);
                }
            }
            for (String deviceId : deviceIdList) {
                deviceIdToSn.remove(deviceId);
            }
            deviceIdList.clear();
        }
    }

    public MSDeviceState getStateBySn(String deviceSn) {
        DeviceEntry entry = snToEntry.get(deviceSn);
        if (entry != null) {
            return entry.state;
        }
        return null;
    }

    /**
     * Returns null for an unknown ID, or when no state has been recorded yet.
     */
    public MSDeviceState getState(String deviceId) {
        String tempId = deviceIdToSn.get(deviceId);
        if (!TextUtils.isEmpty(tempId)) {
            return getStateBySn(tempId);
        }
        return null;
    }

    /**
     * An inner class, so each entry holds a reference to its registry; state stays null until the
     * first update for the device.
     */
    public final class DeviceEntry {
        public DeviceRegistry owner = DeviceRegistry.this;
        public MSDeviceState state;
        public MSDevice device;
    }
}
