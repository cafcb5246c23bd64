/*
 * Abstract base for per-server request builders. Subclasses create form, JSON and multipart
 * requests and a base JSON body, while this class supplies shared values: a random request ID, a
 * timestamp, the device's language code and the app's main version. The host is fixed per
 * instance; RequestConfig is injected after construction, as the factory does, and must be set
 * before getLocalLanguage runs. The version, the device ID and the Random are static, so every
 * wrapper shares them.
 */
package com.branoro.iot.sdk.cloud;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import com.branoro.iot.sdk.MideaFormRequest;
import com.branoro.iot.sdk.MideaSDK;
import com.branoro.iot.sdk.RequestConfig;
import com.branoro.iot.sdk.RequestParams;
import com.branoro.iot.sdk.common.security.EncodeAndDecodeUtils;
import com.branoro.iot.sdk.porting.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class MideaHttpRequestWrapper {
    public static final AtomicLong REQ_ID = new AtomicLong();
    public static final SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
    public static String mainVersion = null;
    public static Random random = new Random(System.currentTimeMillis());
    /**
     * When set, this replaces Build.SERIAL plus Build.FINGERPRINT as the device part of request
     * IDs.
     */
    public static String androidDeviceId = null;
    public final String mHost;
    public RequestConfig mRequestConfig;
    public boolean isRawAPI = false;

    public MideaHttpRequestWrapper(String host) {
        this.mHost = host;
    }

    // build request
    public abstract MideaFormRequest getFormRequest(String url);

    public abstract MideaHttpJsonRequest getJsonRequest(String url);

    public abstract MideaHttpJsonRequest getJsonRequest(String url, RequestParams<?> params);

    public abstract MideaHttpJsonBody getBaseBody();

    public abstract MideaHttpMultipleRequest getMultipleRequest(String url);

    // reqID
    public String getReqID() {
        // MD5 of the device part, the current time in milliseconds and a random long; the random
        // part varies IDs created in the same millisecond.
        return EncodeAndDecodeUtils.getInstance().encodeMD5(
                (TextUtils.isEmpty(androidDeviceId) ? (Build.SERIAL + Build.FINGERPRINT) : androidDeviceId)
                        + System.currentTimeMillis() + random.nextLong());
    }

    public String getTimestamp() {
        // Local time from year to second, as 14 digits with no separators.
        String timestamp = TIMESTAMP_FORMAT.format(new Date());
        return timestamp;
    }

    public boolean getRawAPI() {
        return isRawAPI;
    }

    public void setRawAPI(boolean rawAPI) {
        isRawAPI = rawAPI;
    }

    public String getHost() {
        return mHost;
    }

    public String getLocalLanguage() {
        // Without a context there is no locale, so null is returned.
        if (null != mRequestConfig.getContext()) {
            String ls = null;
            Configuration config = mRequestConfig.getContext().getResources().getConfiguration();
            Locale locale = config.locale;
            String fullLanguage = locale.toString();
            String language = locale.getLanguage();
            String country = locale.getCountry();
            // Chinese is mapped to two regions: a script-only locale such as zh__#Hans (the
            // Locale.toString form) becomes zh_CN, any other bare zh becomes zh_HK, and zh_TW also
            // becomes zh_HK. Other languages pass through, as in en_US, or as the language alone
            // when no country is set.
            if ("zh".equals(language)) {
                if (TextUtils.isEmpty(country)) {
                    String[] data = fullLanguage.split("#");
                    if (data.length > 1 && "Hans".equalsIgnoreCase(data[data.length - 1])) {
                        // 简体中文
                        country = "CN";
                    } else {
                        country = "HK";
                    }
                } else if ("TW".equals(country)) {
                    country = "HK";
                }
            }
            if (!TextUtils.isEmpty(country)) {
                ls = language + "_" + country;
            } else {
                ls = language;
            }
            return ls;
        }
        return null;
    }

    public void setRequestConfig(RequestConfig requestConfig) {
        this.mRequestConfig = requestConfig;
    }


    public static String getAppMainVersion() {
        // After the first call that has a context, the parsed version is cached in a static field.
        if (mainVersion == null) {
            Context context = MideaSDK.getInstance().getContext();
            if (context == null) {
                // Without a context a fixed fallback is returned and nothing is cached, so a later
                // call tries again.
                return "7.7.10";
            }
            String str = "";
            try {
                str = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (Exception e) {
                // On failure str stays empty, so an empty version is cached.
                LogUtils.e("", e.getMessage());
            }
            // Keeps only the first x.y.z group of digits, so 8.2.1-beta gives 8.2.1; with no match
            // the whole version name is kept.
            Matcher matcher = Pattern.compile("(\\d+\\.\\d+\\.\\d+)").matcher(str);
            mainVersion = str;
            if (matcher.find()) {
                mainVersion = matcher.group(0);
            }
        }
        return mainVersion;
    }
}
