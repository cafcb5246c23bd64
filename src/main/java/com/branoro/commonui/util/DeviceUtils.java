/*
 * Static helpers that read device facts: a telephony id with an Android ID fallback, the IPv4
 * address and MAC address of the interface named wlan0, the Android ID, and the app's label. Each
 * network method returns a fixed fallback string instead of throwing when the interface or its
 * address is missing. None of the methods keep state between calls.
 */
package com.branoro.commonui.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.branoro.commonui.CommonApplication;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;

/**
 * 获取设备相关信息工具
 *
 */
public class DeviceUtils {

    /**
     * Reads the device id from TelephonyManager; if one is present on API 26 or later, getImei()
     * replaces it. When the manager is missing or returns no id, the Android ID from secure
     * settings is used instead, so the result is null only if that lookup also gives null.
     */
    @Deprecated
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI() {
        Context context = CommonApplication.getAppContext();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        @SuppressLint("HardwareIds")
        String id = tm != null ? tm.getDeviceId() : null;
        if (id != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                id = tm.getImei();
            }
        } else {
            //一些奇形怪状api拿不到时，使用 ANDROID_ID
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id;
    }

    /**
     * 获取当前设备IP
     */
    public static String getLocalIpAddress() {
        // Returned unchanged when there is no wlan0 interface, it has no IPv4 address, or
        // enumeration throws SocketException.
        String ipaddress = "127.0.0.1";
        try {
            List<NetworkInterface> nilist = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface ni : nilist) {
                // Matches the display name exactly and skips IPv6 addresses; if wlan0 has several
                // IPv4 addresses, the last one listed wins.
                if (ni.getDisplayName().equals("wlan0")) {
                    List<InetAddress> ialist = Collections.list(ni.getInetAddresses());
                    for (InetAddress address : ialist) {
                        if (address instanceof Inet4Address) {
                            ipaddress = address.getHostAddress();
                        }
                    }

                }
            }

        } catch (SocketException e) {
            e.printStackTrace();
        }

        return ipaddress;

    }

    /**
     * 获取当前设备MAC
     */
    public static String getMacAddres() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Matches the interface name case-insensitively, unlike the display-name check in
                // getLocalIpAddress.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                // A wlan0 with no hardware address gives "", while a missing wlan0 or an exception
                // gives the fixed fallback at the end.
                if (macBytes == null) {
                    return "";
                }

                StringBuilder mac = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two uppercase hex digits and a colon, so bytes 0x0A and
                    // 0xFF build "0A:FF:" before the trim below.
                    mac.append(String.format("%02X:", b));
                }

                // Guards the trim for a zero-length address, which then yields "".
                if (mac.length() > 0) {
                    mac.deleteCharAt(mac.length() - 1);
                }
                return mac.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }

    /** The device's Wi-Fi MAC address (see getMacAddres). */
    public static String getMacAddress(Context context) {
        // The context is ignored; the result is identical to getMacAddres().
        return getMacAddres();
    }

    /** The device's Android ID ("" when the system has none). */
    @SuppressLint("HardwareIds")
    public static String getAndroidID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** This app's label as the launcher shows it. */
    public static String getApplicationName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }
}
