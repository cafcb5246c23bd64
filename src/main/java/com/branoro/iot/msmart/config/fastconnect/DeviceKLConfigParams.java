package com.branoro.iot.msmart.config.fastconnect;

import com.branoro.iot.msmart.config3.MSDeviceConfigParams;
import com.branoro.iot.msmart.config3.RandomCodeManager;

/**
 * 快联配网参数。
 */
public class DeviceKLConfigParams extends MSDeviceConfigParams {

  /**
   * 设备热点SSID。
   */
  public String deviceSSID;

  /**
   * 手机连接的路由器SSID（手机连接WIFI名称）。
   */
  public String routerSSID;

  /**
   * 手机连接的路由器密码（手机连接WIFI密码）。
   */
  public String routerPassword;

  /**
   * 手机连接的路由器BSSID（手机连接WIFI BSSID）。
   */
  public String routerBSSID;

  /**
   * 手机连接的路由器安全参数。
   */
  public String routerSecurityParams;

  /**
   * 配网时使用的密钥（整数数组）。
   */
  public int[] randomCodeArray;

  /**
   * 配网时使用的密钥。
   */
  public String randomCodeStr;

  /**
   * 设置设备热点SSID。
   * @param ssid 设备热点SSID。
   * @return 当前对象。
   */
  public DeviceKLConfigParams setDeviceSSID(String ssid){
    // Each setter returns this so calls can be chained while building one parameter set.
    deviceSSID = ssid;
    return this;
  }

  /**
   * 设置手机连接的路由器SSID。
   * @param ssid 手机连接的路由器SSID。
   * @return 当前对象。
   */
  public DeviceKLConfigParams setRouterSSID(String ssid){
    routerSSID = ssid;
    return this;
  }

  /**
   * 设置手机连接的路由器密码。
   * @param password 手机连接的路由器密码。
   * @return 当前对象。
   */
  public DeviceKLConfigParams setRouterPassword(String password){
    routerPassword = password;
    return this;
  }

  /**
   * 设置手机连接的路由器BSSID。
   * @param bssid 手机连接的路由器BSSID。
   * @return 当前对象。
   */
  public DeviceKLConfigParams setRouterBSSID(String bssid){
    routerBSSID = bssid;
    return this;
  }

  /**
   * 设置手机连接的路由器安全参数。
   * @param securityParams 手机连接的路由器安全参数。
   * @return 当前对象。
   */
  public DeviceKLConfigParams setRouterSecurityParams(String securityParams){
    routerSecurityParams = securityParams;
    return this;
  }

  /**
   * 配网时使用的密钥（整数数组），同时生成对应的字符串形式。
   * @param randomCode 配网时使用的密钥（整数数组）。
   * @return 当前对象。
   */
  public DeviceKLConfigParams setRandomCodeArray(int[] randomCode){
    // The array is stored as given, not copied, so later changes by the caller show up in this
    // object.
    randomCodeArray = randomCode;
    // The string form is derived here so both fields describe the same key; setting the array
    // always overwrites any string set earlier.
    randomCodeStr = RandomCodeManager.getInstance().intsToHex(randomCodeArray);
    return this;
  }

  /**
   * 配网时使用的密钥。
   * @param randomCode 配网时使用的密钥。
   * @return 当前对象。
   */
  public DeviceKLConfigParams setRandomCodeStr(String randomCode){
    // Only the string changes here; randomCodeArray keeps its old value, so the two forms can
    // differ after this call.
    randomCodeStr = randomCode;
    return this;
  }

  /**
   * The password and both forms of the key are left out of this text, so it can be logged without
   * exposing them.
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("DeviceKLConfigParams{");
    builder.append("deviceSSID=").append(deviceSSID).append(",");
    builder.append("routerSSID=").append(routerSSID).append(",");
    builder.append("routerBSSID=").append(routerBSSID).append(",");
    builder.append("routerSecurityParams=").append(routerSecurityParams);
    builder.append("}");
    return builder.toString();
  }
}
