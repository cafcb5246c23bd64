/*
 * Fronts device control for callers that hold a device id, SN or MAC: it resolves the MSDevice
 * through the shared DeviceRegistry and hands it, with the caller's command map, raw bytes or
 * query map, to DeviceController or DeviceCommandSender. Methods that take a callback and look up
 * a device report onError with the transport device-not-exists code and "MSDevice not added" when
 * the lookup returns null, and forward nothing in that case. State pushed from outside goes
 * straight into the registry, and the callback variants answer with the state read back
 * afterwards. The three collaborators are fetched once, when the eager singleton is built.
 */
package com.branoro.iot.msmart;

import android.text.TextUtils;

import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.control.DeviceCommandSender;
import com.branoro.iot.msmart.control.DeviceController;
import com.branoro.iot.msmart.control.DeviceRegistry;
import com.branoro.iot.msmart.entity.DataExtrasBean;
import com.branoro.iot.msmart.entity.MSDevice;
import com.branoro.iot.msmart.entity.MSDeviceState;
import com.branoro.iot.msmart.entity.MSErrorMessage;

import java.util.List;
import java.util.Map;

/**
 * 设备控制管理类
 */
public class MSDeviceControlManager {

    /**
     * Eager singleton created at class load; the final collaborator fields below come from their
     * own getInstance calls during construction and are never reassigned.
     */
    public final static MSDeviceControlManager instance = new MSDeviceControlManager();
    public final DeviceController commandController = DeviceController.getInstance();
    public final DeviceCommandSender newEnergyController = DeviceCommandSender.getInstance();
    public final DeviceRegistry deviceRepository = DeviceRegistry.getInstance();

    /**
     * <br>设备控制管理，实例获取</br>
     *
     * @return 返回MSDeviceControlManager对象
     */
    public static MSDeviceControlManager getInstance() {

        return instance;
    }

    /**
     * 状态解析
     */
    public void analyseStatus(String deviceId, byte[] status, MSDataCallback<Map<String, Object>> callback) {
        // Unknown id: onError with the code built by MSErrorCode.getErrCode from TRANSPORT,
        // SRC_SDK and CODE_DEVICE_NOT_EXISTS, and nothing reaches the controller; the other
        // id-based methods below repeat this check.
        MSDevice device = deviceRepository.getDevice(deviceId);
        if (device == null) {
            callback.onError(new MSErrorMessage(MSErrorCode.getErrCode(MSErrorCode.BusinessCode.TRANSPORT, MSErrorCode.SrcCode.SRC_SDK, MSErrorCode.TransportErrorCode.CODE_DEVICE_NOT_EXISTS)
                    , "MSDevice not added"));
            return;
        }
        // The status bytes go to sendRawForMap, whose callback is typed for a Map<String, Object>
        // result.
        commandController.sendRawForMap(device, status, callback);
    }

    /**
     * <br>清除所有本地的模板文件缓存</br>
     */
    public void cleanAllDeviceLuaCache() {
        DeviceRegistry.release();
    }

    /**
     * <br>清除某设备的缓存状态</br>
     *
     * @param deviceId 设备id
     * @return 状态清除结果
     */
    public boolean cleanDeviceStates(String deviceId) {

        return deviceRepository.clearState(deviceId);
    }

    /**
     * <br>删除所有设备，清空设备</br>
     */
    public void clearDevice() {
        deviceRepository.removeAllDevices();
    }

    /**
     * <br>设备控制接口</br>
     *
     * @param deviceId    设备id
     * @param commandMap  控制命令map
     * @param transportCb 回调
     */
    public void controlDeviceState(String deviceId, Map commandMap, MSDataCallback<MSDeviceState> transportCb) {

        // Forwards with a null extra map.
        controlDeviceState(deviceId, commandMap, null, transportCb);
    }

    /**
     * 以Map方式传递控制指令
     *
     * @param deviceId       设备id
     * @param commandMap     控制内容
     * @param extraParam     额外参数
     * @param controlContext 回调
     */
    @SuppressWarnings("unchecked")
    public void controlDeviceState(final String deviceId, final Map commandMap, final Map extraParam, final MSDataCallback<MSDeviceState> controlContext) {
        SdkLogger.logDebug("The control device state, deviceID:" + deviceId + " stateMap:" + commandMap + " extra:" + extraParam);
        MSDevice device = deviceRepository.getDevice(deviceId);
        if (device == null) {
            controlContext.onError(new MSErrorMessage(MSErrorCode.getErrCode(MSErrorCode.BusinessCode.TRANSPORT, MSErrorCode.SrcCode.SRC_SDK, MSErrorCode.TransportErrorCode.CODE_DEVICE_NOT_EXISTS)
                    , "MSDevice not added"));
            return;
        }
        commandController.control(device, commandMap, controlContext);
    }

    /**
     * <br>获取所有绑定过的智能设备，本地</br>
     *
     * @return 设备列表
     */
    public List<MSDevice> getAllDevice() {
        return deviceRepository.getDevices();
    }

    /**
     * 生成控制指令
     *
     * @param deviceId       设备Id
     * @param commandMap     控制Map
     * @param speechText     扩展参数
     * @param deviceCallback 回调
     */
    public void getControlCmdWithParam(final String deviceId, final Map commandMap, final Map speechText, final MSDataCallback<byte[]> deviceCallback) {
        MSDevice device = deviceRepository.getDevice(deviceId);
        if (device == null) {
            deviceCallback.onError(new MSErrorMessage(MSErrorCode.getErrCode(MSErrorCode.BusinessCode.TRANSPORT, MSErrorCode.SrcCode.SRC_SDK, MSErrorCode.TransportErrorCode.CODE_DEVICE_NOT_EXISTS)
                    , "MSDevice not added"));
            return;
        }

        // Defaults to false and becomes true only when speechText maps the key to Boolean true. A
        // non-Boolean value such as the String "true" throws ClassCastException, and a null value
        // fails unboxing; both are caught and printed, leaving the flag false.
        boolean isNotCheckInitialStatus = false;
        try {
            if (speechText != null && speechText.containsKey("isNotCheckInitialStatus")) {

                isNotCheckInitialStatus = (Boolean) speechText.get("isNotCheckInitialStatus");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        commandController.sendControlRequest(device, commandMap, isNotCheckInitialStatus, deviceCallback);
    }

    /**
     * <br>获取某具体设备</br>
     *
     * @param deviceId 设备id
     * @return 设备对象
     */
    public MSDevice getDevice(String deviceId) {
        return deviceRepository.getDevice(deviceId);
    }

    /**
     * <br>根据MAC地址获取智能设备</br>
     *
     * @param mac 设备mac
     * @return 智能设备
     */
    public MSDevice getDeviceByMac(String mac) {
        // A null or empty MAC returns null without scanning.
        if (TextUtils.isEmpty(mac)) {
            return null;
        }
        List<MSDevice> allDevice = getAllDevice();
        if (allDevice != null) {
            for(MSDevice device : allDevice){
                // Matches case-insensitively the MAC as given or with its colons stripped,
                // returning the first match in list order. Example: "aa:bb:cc:dd:ee:ff" finds a
                // device stored as "AABBCCDDEEFF" or "AA:BB:CC:DD:EE:FF"; only the query's colons
                // are removed, so "AABBCCDDEEFF" does not find a device stored with colons.
                if(mac.equalsIgnoreCase(device.getMac()) || mac.replace(":", "").equalsIgnoreCase(device.getMac())){
                    return device;
                }
            }
        }
        return null;
    }

    /**
     * <br>获取某具体设备</br>
     *
     * @param sn 设备sn
     * @return 设备对象
     */
    public MSDevice getDeviceBySN(String sn) {
        return deviceRepository.getDeviceBySn(sn);
    }

    /**
     * <br>获取设备状态</br>
     *
     * @param deviceId 设备id
     * @return 设备状态对象
     */
    public MSDeviceState getDeviceState(String deviceId) {

        return deviceRepository.getState(deviceId);
    }

    /**
     * 生成查询指令
     *
     * @param deviceId       设备Id
     * @param queryMap       查询参数规则Map
     * @param deviceCallback 回调
     */
    public void getQueryCmdWithParam(String deviceId, Map queryMap, MSDataCallback<byte[]> deviceCallback) {
        MSDevice device = deviceRepository.getDevice(deviceId);
        if (device == null) {
            deviceCallback.onError(new MSErrorMessage(MSErrorCode.getErrCode(MSErrorCode.BusinessCode.TRANSPORT, MSErrorCode.SrcCode.SRC_SDK, MSErrorCode.TransportErrorCode.CODE_DEVICE_NOT_EXISTS)
                    , "MSDevice not added"));
            return;
        }

        // Query commands go through controlAsync with the query map; the callback is typed for the
        // built command bytes.
        commandController.controlAsync(device, queryMap, deviceCallback);
    }

    /**
     * 新能源设备状态操作接口
     *
     * @param msgId             消息id
     * @param deviceId          设备ID
     * @param isPolling         是否轮询
     * @param queryMap          查询接口参数Map
     * @param queryStatusContext 状态查询结果回调
     */
    @SuppressWarnings("unchecked")
    public void operateNewEnergyDeviceState(final int msgId, final String deviceId, final boolean isPolling, final Map queryMap, final MSDataCallback<MSDeviceState> queryStatusContext) {
        MSDevice device = deviceRepository.getDevice(deviceId);
        if (device == null) {
            queryStatusContext.onError(new MSErrorMessage(MSErrorCode.getErrCode(MSErrorCode.BusinessCode.TRANSPORT, MSErrorCode.SrcCode.SRC_SDK, MSErrorCode.TransportErrorCode.CODE_DEVICE_NOT_EXISTS)
                    , "MSDevice not added"));
            return;
        }
        // Unlike queryDeviceState, this goes to DeviceCommandSender and carries the caller's
        // msgId.
        newEnergyController.queryDeviceState(msgId, device, isPolling, queryMap, queryStatusContext);
    }

    /**
     * @see #queryDeviceState(String, boolean, Map, MSDataCallback)
     */
    public void queryDeviceState(String deviceId, Map queryMap, MSDataCallback<MSDeviceState> stateQueryContext) {
        // This overload defaults isPolling to true.
        queryDeviceState(deviceId, true, queryMap, stateQueryContext);
    }

    /**
     * 设备状态查询
     *
     * @param deviceId 设备id
     * @param isPolling   是否轮询
     * @param stateQueryContext     查询结果回调
     * @see #queryDeviceState(String, boolean, Map, MSDataCallback)
     */
    public void queryDeviceState(String deviceId, boolean isPolling, MSDataCallback<MSDeviceState> stateQueryContext) {
        // Defaults the query map to null.
        queryDeviceState(deviceId, isPolling, null, stateQueryContext);
    }

    /**
     * 设备状态查询接口
     *
     * @param deviceId          设备ID
     * @param isPolling         是否轮询
     * @param queryMap          查询接口参数Map
     * @param queryStatusContext 状态查询结果回调
     */
    @SuppressWarnings("unchecked")
    public void queryDeviceState(String deviceId, boolean isPolling, final Map queryMap, final MSDataCallback<MSDeviceState> queryStatusContext) {
        SdkLogger.logDebug("The query device state, deviceID:" + deviceId + ", queryFlag:" + isPolling + ", queryMap:" + queryMap);
        MSDevice device = deviceRepository.getDevice(deviceId);
        if (device == null) {
            int errCode = MSErrorCode.getErrCode(MSErrorCode.BusinessCode.TRANSPORT, MSErrorCode.SrcCode.SRC_SDK, MSErrorCode.TransportErrorCode.CODE_DEVICE_NOT_EXISTS);
            queryStatusContext.onError(new MSErrorMessage(errCode, "MSDevice not added"));
            return;
        }
        commandController.dispatchControl(device, isPolling, queryMap, queryStatusContext);
    }

    /**
     * <br>删除某设备</br>
     *
     * @param deviceId 设备id
     */
    public void removeDevice(String deviceId) {

        deviceRepository.removeDeviceById(deviceId);
    }

    /**
     * <br>删除一批设备列表</br>
     *
     * @param ids 设备id列表
     */
    public void removeDevice(List<String> ids) {

        // Removes each id in list order; a null list throws NullPointerException before any
        // removal.
        for (String deviceId : ids) {
            deviceRepository.removeDeviceById(deviceId);
        }
    }

    /**
     * <br>添加自定义设备</br>
     *
     * @param device 设备对象
     */
    public void addDevice(MSDevice device) {
        deviceRepository.addDevice(device);
    }

    /**
     * <br>添加一批自定义设备</br>
     *
     * @param devices 设备对象列表
     */
    public void addDevice(List<MSDevice> devices) {
        // Adds each device in list order through the registry; a null list throws, as in
        // removeDevice.
        for (MSDevice device : devices) {
            deviceRepository.addDevice(device);
        }
    }

    /**
     * 直接发送透传数据到设备
     *
     * @param deviceId       设备id
     * @param buff           控制命令
     * @param deviceCallback 回调
     */
    public void sendDeviceData(String deviceId, byte[] buff, MSDataCallback<byte[]> deviceCallback) {
        MSDevice device = deviceRepository.getDevice(deviceId);
        if (device == null) {
            deviceCallback.onError(new MSErrorMessage(MSErrorCode.getErrCode(MSErrorCode.BusinessCode.TRANSPORT, MSErrorCode.SrcCode.SRC_SDK, MSErrorCode.TransportErrorCode.CODE_DEVICE_NOT_EXISTS)
                    , "MSDevice not added"));
            return;
        }

        // Raw bytes go to sendRaw; the extras overload below uses sendRawWithExtras and a
        // DataExtrasBean callback instead.
        commandController.sendRaw(device, buff, deviceCallback);
    }

    /**
     * 直接发送透传数据到设备
     *
     * @param deviceId       设备Id
     * @param buff           控制命令
     * @param extraKeys      扩展字段列表
     * @param deviceCallback 回调
     */
    public void sendDeviceData(String deviceId, byte[] buff, MSDataCallback<DataExtrasBean> deviceCallback, String... extraKeys) {
        MSDevice device = deviceRepository.getDevice(deviceId);
        if (device == null) {
            deviceCallback.onError(new MSErrorMessage(MSErrorCode.getErrCode(MSErrorCode.BusinessCode.TRANSPORT, MSErrorCode.SrcCode.SRC_SDK, MSErrorCode.TransportErrorCode.CODE_DEVICE_NOT_EXISTS),
                    "MSDevice not added"));
            return;
        }
        commandController.sendRawWithExtras(device, buff, deviceCallback);
    }

    /**
     * 直接发送透传数据到设备
     *
     * @param deviceSn       设备sn
     * @param buff           控制命令
     * @param deviceCallback 回调
     */
    public void sendDeviceDataBySN(String deviceSn, byte[] buff, MSDataCallback<byte[]> deviceCallback) {
        // Same as sendDeviceData, except the device is found by SN through getDeviceBySn, so an
        // unknown SN gets the same not-added error.
        MSDevice device = deviceRepository.getDeviceBySn(deviceSn);
        if (device == null) {
            deviceCallback.onError(new MSErrorMessage(MSErrorCode.getErrCode(MSErrorCode.BusinessCode.TRANSPORT, MSErrorCode.SrcCode.SRC_SDK, MSErrorCode.TransportErrorCode.CODE_DEVICE_NOT_EXISTS)
                    , "MSDevice not added"));
            return;
        }
        commandController.sendRaw(device, buff, deviceCallback);
    }


    /**
     * 直接发送透传数据到设备
     *
     * @param deviceSn       设备sn
     * @param buff           控制命令
     * @param deviceCallback 回调
     */
    public void sendDeviceDataBySN(String deviceSn, byte[] buff, MSDataCallback<DataExtrasBean> deviceCallback, String... extraKeys) {

        MSDevice device = deviceRepository.getDeviceBySn(deviceSn);
        if (device == null) {
            deviceCallback.onError(new MSErrorMessage(
                    MSErrorCode.getErrCode(MSErrorCode.BusinessCode.TRANSPORT, MSErrorCode.SrcCode.SRC_SDK, MSErrorCode.TransportErrorCode.CODE_DEVICE_NOT_EXISTS)
                    , "MSDevice not added"));
            return;
        }

        commandController.sendRawWithExtras(device, buff, deviceCallback);
    }

    /**
     * 设备和新id绑定
     *
     * @param oldDeviceId 原始Id
     * @param newDeviceId 新Id
     */
    public void updateDeviceID(String oldDeviceId, String newDeviceId) {
        // The rebinding happens entirely in the registry; no lookup or error reporting is done
        // here.
        deviceRepository.bindDeviceId(oldDeviceId, newDeviceId);
    }

    /**
     * 推送新状态
     *
     * @param deviceId       设备Id
     * @param model          数据Map
     * @param timestamp      时间戳
     * @param deviceCallback 回调
     */
    public void updateDeviceState(String deviceId, Map<String, Object> model, long timestamp, MSDataCallback<MSDeviceState> deviceCallback) {

        try {
            // Any Throwable from the registry push is printed and swallowed, so the callback below
            // is still called with whatever getDeviceState returns afterwards, even after a failed
            // push.
            deviceRepository.onPushState(deviceId, model, timestamp);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        deviceCallback.onComplete(getDeviceState(deviceId));
    }

    /**
     * 推送新状态
     *
     * @param deviceId  设备Id
     * @param buff      数据主体
     * @param timestamp 时间戳
     */
    public void updateDeviceState(String deviceId, byte[] buff, long timestamp) {
        try {
            // Throwables from the push are printed and not rethrown, and this overload returns
            // nothing, so callers get no failure signal.
            deviceRepository.onPushDataWithTime(deviceId, buff, timestamp);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 推送最新的设备状态
     *
     * @param deviceId       设备id
     * @param buff           数据主体
     * @param timestamp      时间戳
     * @param deviceCallback 结果回调
     */
    public void updateDeviceState(String deviceId, byte[] buff, long timestamp, MSDataCallback<MSDeviceState> deviceCallback) {

        updateDeviceState(deviceId, buff, timestamp);
        // Reads the state back after the push and reports onComplete, never onError.
        deviceCallback.onComplete(getDeviceState(deviceId));
    }

    /**
     * 上传新的设备状态数据
     *
     * @param deviceId 设备id
     * @param buff     数据主体
     */
    public boolean updateDeviceState(String deviceId, byte[] buff) {
        try {
            // Returns the registry's result, or false when the push throws.
            return deviceRepository.onPushData(deviceId, buff);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * @see #updateDeviceState(String, byte[])
     */
    public void updateDeviceState(String deviceId, byte[] buff, MSDataCallback<MSDeviceState> deviceCallback) {
        // The boolean from the push is dropped; onComplete gets the state read back afterwards
        // either way.
        updateDeviceState(deviceId, buff);
        deviceCallback.onComplete(getDeviceState(deviceId));
    }

    /**
     * <br>设备外网连接状态更新</br>
     *
     * @param deviceId 设备id
     * @param isOnline 连接状态
     */
    public void updateDeviceWanOnlineState(String deviceId, boolean isOnline) {

        // No device lookup here; the registry receives the id and flag directly.
        deviceRepository.setWanOnline(deviceId, isOnline);
    }
}
