package com.branoro.iot.msmart.config.ble.security;

import android.text.TextUtils;

/**
 * The router's security type as the Bluetooth Wi-Fi frame carries it, from the capabilities text
 * of its scan result: 0 open, 1 WEP, 2 WPA/WPA2, 3 WPA with EAP.
 */
public final class SecurityTypeEncoder {

    private SecurityTypeEncoder() {
    }

    public static int encode(String securityParams) {
        if (TextUtils.isEmpty(securityParams)) {
            return 0;
        }
        String upper = securityParams.toUpperCase();
        if (upper.contains("WPA")) {
            return upper.contains("EAP") ? 3 : 2;
        }
        return upper.contains("WEP") ? 1 : 0;
    }
}
