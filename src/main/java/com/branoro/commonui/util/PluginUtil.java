package com.branoro.commonui.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Holds what the scanner hands to the next light app it opens: the extras of a scanned module code and the
 * raw text of a scanned open-h5 code. The web container (IPluginImpl.initScan) takes them over once.
 */
public class PluginUtil {
    private static PluginUtil instance;

    private JSONObject extras;
    private String scanExtras;

    private PluginUtil() {
    }

    public static synchronized PluginUtil getInstance(Context context) {
        if (instance == null) {
            instance = new PluginUtil();
        }
        return instance;
    }

    public JSONObject createExtra(Map<String, String> map) {
        extras = new JSONObject(map);
        return extras;
    }

    public JSONObject getExtras() {
        return extras;
    }

    public void setExtras(JSONObject extras) {
        this.extras = extras;
    }

    public String getScanExtras() {
        return scanExtras;
    }

    public void setScanExtras(String scanExtras) {
        this.scanExtras = scanExtras;
    }

    /** The scan-login code carries its page address Base64-encoded. */
    public String getScanLoginUrl(String base64Url) {
        if (TextUtils.isEmpty(base64Url)) {
            return base64Url;
        }
        return new String(Base64.decode(base64Url, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
