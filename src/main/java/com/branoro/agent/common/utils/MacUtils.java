/*
 * Reads the device's wlan0 MAC address in one of three ways chosen by Android version: WifiManager
 * connection info, the wlan0 sysfs file, or the wlan0 NetworkInterface. getMacAddress only
 * dispatches to one reader. Each reader handles its own failures and returns the fixed fallback
 * address, an empty string or null, depending on which step fails.
 */
package com.branoro.agent.common.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Mac地址工具
 */
public class MacUtils {

    /**
     * 获取Mac地址
     *
     * @param context 上下文
     * @return Mac地址
     */
    public static String getMacAddress(Context context) {
        String mac = "02:00:00:00:00:00";
        // Exactly one reader runs. Below API 23 it uses WifiInfo, API 23 alone (M ≤ SDK < N) reads
        // sysfs, and API 24 and up walk the network interfaces.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mac = getMacDefault(context);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            mac = getMacAddresss();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mac = getMacFromHardware();
        }
        return mac;
    }

    public static String getMacDefault(Context context) {
        String mac = "02:00:00:00:00:00";
        // A missing WifiManager yields the fallback address. A throwing or null connection info
        // yields null, so callers of this method must handle null.
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifi == null) {
            return mac;
        }
        WifiInfo info = null;
        try {
            info = wifi.getConnectionInfo();
        } catch (Exception e) {
            return null;
        }
        if (info == null) {
            return null;
        }
        mac = info.getMacAddress();
        if (!TextUtils.isEmpty(mac)) {
            // Locale.ENGLISH keeps the hex letters free of locale-specific case mapping; a null or
            // empty address is returned unchanged.
            mac = mac.toUpperCase(Locale.ENGLISH);
        }
        return mac;
    }

    /**
     * Android  版本号6.0到7.0之间的获取机器wifi的mac地址方法。
     *
     * @return Mac地址
     */
    public static String getMacAddresss() {
        String macSerial;
        try {
            // Only the first line is read, so an empty file gives null. Only an IOException
            // switches to the fallback address.
            macSerial = new BufferedReader(new FileReader(new File("/sys/class/net/wlan0/address"))).readLine();
        } catch (IOException ex) {
            // 赋予默认值
            ex.printStackTrace();
            macSerial = "02:00:00:00:00:00";
        }
        return macSerial;
    }

    /**
     * Android 7.0之后获取Mac地址
     * 遍历循环所有的网络接口，找到接口是 wlan0
     *
     * @return Mac地址
     */
    public static String getMacFromHardware() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return "";
                    }

                    StringBuilder buffer = new StringBuilder();
                    for (byte b : macBytes) {
                        // For a Byte argument, %02X prints the unsigned value, so (byte) -85
                        // becomes "AB:". Six bytes give 17 characters once the trailing colon is
                        // dropped below.
                        buffer.append(String.format("%02X:", b));
                    }

                    // Drops the last colon. An empty hardware address leaves the buffer empty, and
                    // "" is returned.
                    if (buffer.length() > 0) {
                        buffer.deleteCharAt(buffer.length() - 1);
                    }
                    return buffer.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when no interface is named wlan0 (compared ignoring case) or the enumeration
        // throws.
        return "02:00:00:00:00:00";
    }

}
