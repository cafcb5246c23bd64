/*
 * Collects device, system, network, locale and location facts through static helpers, mostly
 * reading Build fields or Android system services on each call. The only shared state is the
 * static did field, which caches the device id after its first non-empty lookup. Location lookup
 * runs in a fixed order: check the permission, pick an enabled provider, read its last known fix,
 * then reverse-geocode it into place names. Lookup failures end in an empty string, a null result
 * or a logged error rather than a thrown exception.
 */
package com.branoro.agent.common.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;

import com.branoro.agent.common.ApmEnv;
import com.branoro.agent.common.logger.ApmLog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class DeviceInfo {

    public static final String TAG = "Apm.common.DeviceInfo";
    /**
     * Cache for getDeviceId; stays empty or null until a lookup returns a non-empty value.
     */
    public static String did;

    public static String getOS() {
        return "Android";
    }

    public static String getOsName() {
        return "Android";
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSystemDisplay() {
        return Build.DISPLAY;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getPhoneModel() {
        String model = "";
        // On MIUI the market name is read from system properties by reflection, falling back to
        // ro.product.model when it is empty. A reflection failure leaves model as the empty
        // string.
        if (Rom.isMiui()) {
            try {
                Class SysPropClass = Class.forName("android.os.SystemProperties");
                Method sysPropGetMethod = SysPropClass.getDeclaredMethod("get", String.class, String.class);
                model = (String) sysPropGetMethod.invoke(SysPropClass, "ro.product.marketname", "");
                if (TextUtils.isEmpty(model)) {
                    model = (String) sysPropGetMethod.invoke(SysPropClass, "ro.product.model", "");
                }

            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            model = Build.MODEL;
        }
        if (model != null) {
            // Strips every whitespace run, not just the ends, so "Model X 5" becomes "ModelX5".
            model = model.trim().replaceAll("\\s*", "");
        } else {
            model = "";
        }
        return model;
    }

    public static String getFingerprint() {
        return Build.FINGERPRINT;
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static String getAbiList() {

        // From Lollipop on, all supported ABIs are joined in preference order. Older releases
        // expose at most two fields, so "armeabi-v7a" plus "armeabi" yields "armeabi-v7a,armeabi",
        // and an empty second ABI yields just the first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return TextUtils.join(",", Build.SUPPORTED_ABIS);
        }

        String abi1 = Build.CPU_ABI;
        String abi2 = Build.CPU_ABI2;
        if (TextUtils.isEmpty(abi2)) {
            return abi1;
        }
        return abi1 + "," + abi2;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceId(Context context) {
        // Empty results are not cached, so the lookup is retried on the next call.
        if (TextUtils.isEmpty(did)) {
            did = ApmSpInfoUtil.getAndroidId();
        }
        return did;
    }

    public static String getResolution(Context mContext) {
        // Width and height come from the current display metrics, so the result, such as
        // "1080*2340", can swap order when orientation changes.
        return mContext.getResources().getDisplayMetrics().widthPixels + "*" + mContext.getResources().getDisplayMetrics().heightPixels;
    }

    public static String getNetWorkOperatorName(Context mContext) {

        Object o = mContext.getSystemService(Context.TELEPHONY_SERVICE);
        TelephonyManager mTelephony = (TelephonyManager)o;
        // A null operator code returns null. An empty code falls to the default branch and comes
        // back as "".
        String net = mTelephony.getSimOperator();
        if (net == null) {
            return null;
        }
        String operatorName;

        // The listed SIM operator codes map to fixed display names. Any other code is returned
        // unchanged.
        switch (net) {

            case "46000":
            case "46002":
            case "46007":
            case "46020":
                operatorName = "中国移动";
                break;
            case "46001":
            case "46006":
            case "46009":
                operatorName = "中国联通";
                break;
            case "46003":
            case "46005":
            case "46011":
                operatorName = "中国电信";
                break;

            default:
                operatorName = net;
        }

        return operatorName;
    }

    public static String getSessionId() {
        return ApmSpInfoUtil.getDid();
    }

    public static boolean isDeviceRooted() {
        // Reports root if an "su" binary exists in any of these directories, stopping at the first
        // match.
        String[] paths = {"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/xbin/", "/data/local/bin/", "/data/local/", "/system/sbin/", "/usr/bin/", "/vendor/bin/"};
        for (String path : paths) {
            if (new File(path + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    public static String getTraceId() {
        // A new random value on every call, so each trace gets a distinct id.
        return UUID.randomUUID().toString();
    }

    public static Pair<String,String> getLanguage(Context context) {
        String country;
        String language;
        Locale locale = context.getResources().getConfiguration().locale;
        language = locale.getLanguage();
        country  = locale.getCountry();
        // Country comes first in the pair, so a locale of en_US gives ("US", "en").
        return new Pair<>(country, language);
    }

    public static boolean isHaveLocalPermission() {
        int result = PackageManager.PERMISSION_GRANTED;
        // Before Marshmallow, permissions are granted at install time, so the result keeps its
        // GRANTED default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = ApmEnv.getApplication().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        return result == PackageManager.PERMISSION_GRANTED;

    }

    @SuppressLint("MissingPermission")
    public static String[] getLocalInfo() {
        String[] info = null;
        if (isHaveLocalPermission()) {
            LocationManager locationManager = (LocationManager) ApmEnv.getApplication().getSystemService(Context.LOCATION_SERVICE);
            if(locationManager == null){
                ApmLog.e(TAG, "LocationManager is NULL");
                return null;
            }
            // Only enabled providers are listed. GPS wins over network when both are on, and
            // neither means no location.
            List<String> providers = locationManager.getProviders(true);
            Location location = null;
            if (providers.contains(LocationManager.GPS_PROVIDER)) {

                // Returns the cached last fix without requesting a new one, so a device with no
                // prior fix yields null below.
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER); //GPS
            } else {
                if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                } else {
                    ApmLog.i(TAG, "location NOT have PROVIDER");
                    return null;
                }
            }
            if(location == null) {
                return null;
            }
            Geocoder geocoder = new Geocoder(ApmEnv.getApplication(), Locale.getDefault());
            try {
                // Asks for at most one address, and only the first entry is used.
                List<Address> result = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if(result == null || result.isEmpty()) {
                    ApmLog.e(TAG, "decode Location FAILED ");
                    return null;
                }
                Address address = result.get(0);
                // Order is country, admin area, locality; any of them may be null if the geocoder
                // lacks that level.
                info = new String[] {address.getCountryName(), address.getAdminArea(), address.getLocality()};

            }
            catch (IOException e) {
                // An IOException leaves info null, so callers get null just as they do for other
                // failures.
                ApmLog.printErrAndReport(TAG, e, "location info EXCEPTION");
            }
        } else {
            ApmLog.e(TAG, "No location permission");
        }

        return info;
    }
}
