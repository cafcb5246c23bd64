package com.branoro.iot.msmart.common.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.branoro.iot.msmart.MSClientContext;

import org.json.JSONException;
import org.json.JSONObject;

/** The phone's Wi-Fi for the configuration reports, and Wi-Fi frequencies as channels. */
public final class WifiUtils {

    private WifiUtils() {
    }

    /** The connected Wi-Fi (SSID, BSSID, signal, frequency) as JSON text; "{}" when there is none. */
    public static String getWifiInfoJson() {
        JSONObject json = new JSONObject();
        Context context = MSClientContext.getInstance().getAppContext();
        WifiManager wifi = context == null ? null
                : (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        if (info != null) {
            try {
                json.put("ssid", info.getSSID());
                json.put("bssid", info.getBSSID());
                json.put("rssi", info.getRssi());
                json.put("frequency", info.getFrequency());
                json.put("channel", frequencyToChannel(info.getFrequency()));
            } catch (JSONException e) {
                SdkLogger.logError("WifiUtils", e.getMessage());
            }
        }
        return json.toString();
    }

    public static String getWifiInfo() {
        return getWifiInfoJson();
    }

    /** The channel of a frequency in MHz (2.4 and 5 GHz bands); 0 for any other. */
    public static int frequencyToChannel(int frequency) {
        if (frequency == 2484) {
            return 14;
        } else if (frequency >= 2412 && frequency < 2484) {
            return (frequency - 2407) / 5;
        } else if (frequency >= 5170 && frequency <= 5825) {
            return (frequency - 5000) / 5;
        }
        return 0;
    }

    public static int convertFrequency(int frequency) {
        return frequencyToChannel(frequency);
    }
}
