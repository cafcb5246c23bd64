/*
 * Keeps process-wide agent settings in public static fields, seeded from build constants and
 * filled by init from an AgentConfig. Most getters return their field directly. The app package,
 * version and Application are looked up on first use and then cached. The request domain is
 * resolved in order: the built-in default, then a config URI starting with "http", then a domain
 * stored from the server.
 */
package com.branoro.agent.common;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.branoro.agent.common.logger.ApmLog;
import com.branoro.agent.common.utils.ApmSpInfoUtil;
import com.branoro.utils.AppUtils;
import com.branoro.agent.common.utils.DeviceInfo;

public class ApmEnv {

    public static final String TAG = "Apm.ApmEnv";
    public static final String Build_ENV = BuildConfig.SDK_ENV;
    public static final boolean Build_IS_DEBUG = BuildConfig.DEBUG;
    public static final String SDK_NAME = BuildConfig.SDK_NAME;
    public static final String SDK_PACKAGE = BuildConfig.LIBRARY_PACKAGE_NAME;
    public static final String SDK_VERSION = BuildConfig.VERSION_NAME+"";

    /**
     * Zero means no time has been recorded yet. Once set, it holds uptime in milliseconds, which
     * does not count deep sleep.
     */
    public static long eggBrokenTime = 0L;
    /**
     * Only the first call records a time, so a later init does not overwrite a value already set
     * by getEggBrokenTime.
     */
    public static void eggBroken(){
        if(eggBrokenTime == 0L){
            eggBrokenTime = SystemClock.uptimeMillis();
            Log.d(TAG,"EggBroken, time is "+ eggBrokenTime);
        }
    }

    /**
     * Never returns zero: if nothing was recorded yet, it records the current uptime and returns
     * that.
     */
    public static long getEggBrokenTime(){
        if(eggBrokenTime==0L){
            Log.e(TAG,"getEggBrokenTime ,but value is 0 .");
            eggBroken();
        }
        return eggBrokenTime;
    }

    public static boolean isInstalled = false;
    public static boolean isInstalled(){
        return isInstalled;
    }
    public static boolean LOCATION_ENABLE = false;
    public static boolean isLocationEnable(){
        return LOCATION_ENABLE;
    }
    public static String APP_KEY = "";
    public static String getAppKey() {
        return APP_KEY;
    }
    public static String SERVICE_NAME = "";
    public static String getServiceName() {
        return SERVICE_NAME;
    }
    public static String SECRET = "";
    public static String getSecret() {
        return SECRET;
    }
    public static String ENV = Build_ENV;
    public static String getENV() {
        return ENV;
    }
    public static boolean IS_DEBUG = Build_IS_DEBUG;
    public static boolean isDebug() {
        return IS_DEBUG;
    }
    public static String getDeviceId(){
        return DeviceInfo.getDeviceId(getApplication());
    }
    public static String getSessionId(){
        return DeviceInfo.getSessionId();
    }
    public static String APP_PACKAGE = null;
    public static String getAppPackage() {
        // Looked up once from the Application and cached. An empty package name is replaced with
        // "unknown", so the lookup is not repeated.
        if(TextUtils.isEmpty(APP_PACKAGE)){
            APP_PACKAGE = getApplication().getPackageName();
            if(TextUtils.isEmpty(APP_PACKAGE)){
                APP_PACKAGE ="unknown";
            }
        }
        return APP_PACKAGE;
    }

    /**
     * A code of -1, or a null or empty name, means the value has not been read yet. Either getter
     * fills both fields from a single PackageInfo lookup.
     */
    public static int APP_VERSION_CODE = -1;
    public static String APP_VERSION_NAME = null;
    public static String getAppVersionName() {
        if(TextUtils.isEmpty(APP_VERSION_NAME)){
            PackageInfo packageInfo = null;
            try {
                packageInfo = getApplication().getPackageManager().getPackageInfo(getApplication().getPackageName(), 0);
                APP_VERSION_CODE = packageInfo.versionCode;
                APP_VERSION_NAME = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // When the package cannot be found, fixed fallback values are stored so that later
                // calls do not retry the lookup.
                APP_VERSION_NAME ="unknown";
                APP_VERSION_CODE = 0;
            }
        }
        return APP_VERSION_NAME;
    }
    public static int getAppVersionCode() {
        if(APP_VERSION_CODE ==-1){
            PackageInfo pi;
            try {
                pi = getApplication().getPackageManager().getPackageInfo(getApplication().getPackageName(), 0);
                APP_VERSION_CODE = pi.versionCode;
                APP_VERSION_NAME = pi.versionName;
            }catch (  PackageManager.NameNotFoundException e) {
                APP_VERSION_NAME ="unknown";
                APP_VERSION_CODE = 0;
            }
        }
        return APP_VERSION_CODE;
    }
    public static String REQUEST_DOMAIN = "https://apm-collector.example/xops";
    public static String BASE_URL = "https://apm-collector.example/xops";
    public static String getBaseUrl() {
        return BASE_URL;
    }
    public static String getRequestDomain() {
        return REQUEST_DOMAIN;
    }

    /**
     * Null or empty domains are ignored and the current value is kept.
     */
    public static void setRequestDomain(String domain) {
        if(!TextUtils.isEmpty(domain)){
            REQUEST_DOMAIN = domain;
        }
    }

    public static Application application =null;
    public static Application getApplication() {
        // When init has not supplied the Application, falls back to the AppUtils reflection
        // lookup. A non-null result is cached.
        if(application == null){
            application = AppUtils.getApplicationByReflect();
        }
        return application;
    }

    public static String USER_ID = "";
    public static String getUserId() {
        return USER_ID;
    }
    public static String CHANNEL = "";
    public static String getChannel() {
        return CHANNEL;
    }

    /**
     * Needs a non-null AgentConfig. Each call overwrites the key, secret, service, user, channel
     * and location fields.
     */
    public static void init(Application context, AgentConfig agentConfig){
        eggBroken();
        ApmEnv.application = context;
        isInstalled = true;
        LOCATION_ENABLE = agentConfig.getLocationEnable();
        APP_KEY = agentConfig.getAppKey();
        SERVICE_NAME = agentConfig.getServiceName();
        SECRET = agentConfig.getSecret();
        setUserId( agentConfig.getUserId() );
        CHANNEL = agentConfig.getChannel();
        final String uri_config = agentConfig.getUriConfig();
        // Only a non-empty URI starting with "http" replaces both the base URL and the request
        // domain. An empty URI leaves both defaults in place.
        if(!TextUtils.isEmpty(uri_config) && uri_config.startsWith("http")){
            BASE_URL = uri_config;
            ApmLog.d(TAG,"The default value of REQUEST_DOMAIN is: " + uri_config );
            ApmEnv.setRequestDomain(uri_config);
        }
        // A domain stored from the server configuration overrides the local one
        String config_domain = ApmSpInfoUtil.getDomain();
        // This step does not touch the base URL, so the base URL and the request domain can differ
        // afterwards.
        if(!TextUtils.isEmpty(config_domain) ){
            ApmLog.d(TAG,"The REQUEST_DOMAIN value of the server is: " + config_domain );
            ApmEnv.setRequestDomain(config_domain);
        }
        ApmLog.d(TAG,"ApmEnv init");
    }

    /**
     * Matches the four names without regard to case and stores them in upper case, so "sit"
     * becomes "SIT". Any other value leaves ENV unchanged.
     */
    public static void setENV(String env) {
        if("SIT".equalsIgnoreCase(env)){
            ENV = "SIT";
        }else if("PRD".equalsIgnoreCase(env)){
            ENV = "PRD";
        }else if("DEV".equalsIgnoreCase(env)){
            ENV = "DEV";
        }else if("UAT".equalsIgnoreCase(env)){
            ENV = "UAT";
        }
    }

    public static void setUserDebug(boolean debug) {
        IS_DEBUG = debug;
    }

    public static void setUserId(String userId) {
        // A null argument is stored as an empty string.
        USER_ID = userId ==null?"":userId;
    }
}
