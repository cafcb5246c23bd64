/*
 * Builds Bundle payloads that describe SDK events and hands them to MSEventCenter as MSEvent
 * objects. Lua script errors are sent with code 1000. They carry the device ID looked up in
 * DeviceRegistry and a slice of the serial. The two tracking methods both send code 1003 with the
 * same eleven keys. dispatchBuryPointAction derives the device type, widget name and a transfer
 * category from the registered device, while dispatchBuryPointEvent passes every value through as
 * given.
 */
package com.branoro.iot.msmart.common.utils;

import android.os.Bundle;

import com.branoro.iot.msmart.control.DeviceRegistry;
import com.branoro.iot.msmart.entity.MSDevice;
import com.branoro.iot.msmart.event.MSEvent;
import com.branoro.iot.msmart.event.MSEventCenter;

/**
 * 事件上报类
 *
 */
public final class EventReporter {
    /**
     * 分发Lua脚本异常
     */
    public static void dispatchLuaErrorEvent(int errorCode, String errorDescription, String sn, String deviceType, String deviceSubType) {
        Bundle data = new Bundle();
        data.putInt("errorCode", errorCode);
        data.putString("errorDescription", errorDescription);

        // The device found for sn has no null check, so sn must belong to a device DeviceRegistry
        // already holds.
        String deviceId = DeviceRegistry.getInstance().getDeviceBySn(sn).getDeviceID();

        data.putString("deviceId", deviceId);
        data.putString("deviceType", deviceType);
        data.putString("deviceSubType", deviceSubType);
        // deviceSn8 is the eight characters at indices 9 through 16 of the serial, so sn needs at
        // least 17 characters here.
        data.putString("deviceSn8", sn.substring(9, 17));
        MSEvent event = new MSEvent(1000, "LUA Event", data);
        // 分发到MSmartSDK的EventBus中
        MSEventCenter.getInstance().dispatchSDKEvent(event);
    }

    /**
     * 分发数据传输埋点事件
     */
    public static void dispatchBuryPointAction(int type, String actionType, String actionResult, String deviceId, String widgetVersion, int errorCode, String errorMessage) {

        MSDevice device = DeviceRegistry.getInstance().getDevice(deviceId);

        // An unknown deviceId drops the event without any report.
        if (null == device) return;

        String deviceType = device.getDeviceType();
        String deviceSn = device.getDeviceSN();
        // Only serials longer than 17 characters are cut to indices 9 through 16. A serial of 17
        // characters or fewer, or a null one, is used whole.
        if (deviceSn != null && deviceSn.length() > 17) {
            deviceSn = deviceSn.substring(9, 17);
        }

        // Example: device type AC with a 22-character serial gives AC_ followed by serial
        // characters 9 to 16; a null serial gives AC_null.
        String widgetName = deviceType + "_" + deviceSn;

        String subAction = "";
        String resultPrefix = "";
        // Type 0 marks a binary transfer. Types 1 and 2 are JSON queries and controls and get a
        // result prefix. Any other value counts as JSON with no prefix.
        switch (type) {
            case 0:
                subAction = "binary_transfer";
                break;
            case 1:
                subAction = "json_transfer";
                resultPrefix = "查询|";
                break;
            case 2:
                subAction = "json_transfer";
                resultPrefix = "控制|";
                break;
            default:
                subAction = "json_transfer";
                break;
        }
        // Example: type 2 with actionResult ok yields 控制|ok.
        actionResult = resultPrefix + actionResult;

        String errorCodeStr = String.valueOf(errorCode);
        Bundle data = new Bundle();
        data.putString("action_type", subAction);
        data.putString("page_name", "sdk");
        // The actionType argument is stored under sub_action, while the category chosen above
        // fills action_type.
        data.putString("sub_action", actionType);
        data.putString("action_result", actionResult);
        data.putString("iot_device_id", deviceId);

        data.putString("widget_name", widgetName);
        // widget_version stays empty; the supplied widgetVersion is carried in extra1 instead.
        data.putString("widget_version", "");
        data.putString("extra1", widgetVersion);
        data.putString("extra2", "");
        data.putString("error_code", errorCodeStr);
        data.putString("error_msg", errorMessage);

        MSEvent event = new MSEvent(1003, "Bury Point", data);
        // 分发到MSmartSDK的EventBus中
        MSEventCenter.getInstance().dispatchSDKEvent(event);
    }

    /**
     * 分发埋点事件
     */
    public static void dispatchBuryPointEvent(String subAction, String pageName, String actionType, String actionResult, String iotDeviceId, String widgetName, String widgetVersion, String extra1, String extra2, String errorCode, String errorMessage) {
        Bundle data = new Bundle();
        // Arguments are stored verbatim. subAction goes to action_type and actionType goes to
        // sub_action, the same layout dispatchBuryPointAction uses.
        data.putString("action_type", subAction);
        data.putString("page_name", pageName);
        data.putString("sub_action", actionType);
        data.putString("action_result", actionResult);
        data.putString("iot_device_id", iotDeviceId);

        data.putString("widget_name", widgetName);
        data.putString("widget_version", widgetVersion);
        data.putString("extra1", extra1);
        data.putString("extra2", extra2);
        data.putString("error_code", errorCode);
        data.putString("error_msg", errorMessage);

        MSEvent event = new MSEvent(1003, "Bury Point", data);
        // 分发到MSmartSDK的EventBus中
        MSEventCenter.getInstance().dispatchSDKEvent(event);
    }
}
