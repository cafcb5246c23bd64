/*
 * Holds the MQTT topic strings the proxy uses: sub-device permission requests, responses, control
 * and heartbeat, sub-device online state and metadata, and device pass-through requests, responses
 * and native reports. The fields are public static, so any code can read them directly.
 */
package com.branoro.iot.msmart.controlproxy.mqtt;

public final class ProxyTopics {

    /** 子设备资源申请 */
    public static String proxyPermissionsRequestTopic = "manage/proxyPermissions/request";

    /** 子设备资源申请反馈 */
    public static String proxyPermissionsResponseTopic = "manage/proxyPermissions/response";

    /** 子设备资源控制主题 */
    public static String connectPermissionsControlTopic = "manage/connectPermissions/control";

    /** 子设备心跳 */
    public static String proxyPermissionsPingTopic = "manage/proxyPermissions/ping";

    /** 子设备上下线 */
    public static String subdevicesOnlineTopic = "manage/subdevices/online";

    /** 设备透传请求主题 */
    public static String deviceTransmitRequestTopic = "device/transmit/request";

    /** 设备透传响应主题 */
    public static String deviceTransmitResponseTopic = "device/transmit/response";

    public static String deviceReportNativeTopic = "device/report/native";

    public static String subdevicesMetadataTopic = "manage/subdevices/metadata";

}
