package com.branoro.common.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import java.io.File;

/**
 * The module platform's addresses and local paths. The server base URL comes from the System
 * property {@code connect.server} when it is set (the tests' in-memory server sets it), else
 * from the base URL the app passes to {@link #initUrl}.
 */
public final class URL {
    /** System property naming the server every base URL points at. */
    public static final String SERVER_PROPERTY = "connect.server";

    /** Base URL of the module platform, ending with "/". */
    public static String ROOT_URL = "";
    public static String APP_PACKAGE_NAME = "com.branoro.connect";
    public static String APP_VERSION = "";
    public static int APP_BUILD = 0;
    /** Root of the unpacked web modules (PACKAGE_PATH/www/&lt;identifier&gt;/). */
    public static String PACKAGE_PATH = "";
    public static String WWW_PATH = "";
    public static String CACHE_PATH = "";
    public static String CROP_IMAGES_PATH = "";
    public static String ZIP_PATH = "";
    public static String NATIVE_PATH = "";
    public static boolean SSL = true;

    private URL() {
    }

    /** The server named by the System property connect.server, without a trailing "/", or null. */
    public static String server() {
        String server = System.getProperty(SERVER_PROPERTY);
        if (TextUtils.isEmpty(server)) {
            return null;
        }
        return server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
    }

    /**
     * The base URL for a service: the connect.server setting plus path when it is set, else
     * fallback.
     */
    public static String serverUrl(String path, String fallback) {
        String server = server();
        if (server == null) {
            return fallback;
        }
        if (TextUtils.isEmpty(path)) {
            return server + "/";
        }
        return server + (path.startsWith("/") ? path : "/" + path);
    }

    /** Local paths and the app's version, from the context. */
    public static void init(Context context, boolean ssl) {
        SSL = ssl;
        APP_PACKAGE_NAME = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            APP_VERSION = info.versionName == null ? "" : info.versionName;
            APP_BUILD = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        File files = context.getFilesDir();
        PACKAGE_PATH = files.getAbsolutePath();
        WWW_PATH = PACKAGE_PATH + File.separator + "www";
        ZIP_PATH = PACKAGE_PATH + File.separator + "zip";
        NATIVE_PATH = PACKAGE_PATH + File.separator + "native";
        File cache = context.getExternalCacheDir();
        if (cache == null) {
            cache = context.getCacheDir();
        }
        CACHE_PATH = cache.getAbsolutePath();
        CROP_IMAGES_PATH = CACHE_PATH + File.separator + "crop";
        for (String path : new String[]{WWW_PATH, ZIP_PATH, NATIVE_PATH, CROP_IMAGES_PATH}) {
            new File(path).mkdirs();
        }
    }

    /**
     * Sets ROOT_URL from the given base URL, unless connect.server names the server (then the
     * module platform's path "mam/" on it, as BuildConfigHelper.mamApi() gives).
     */
    public static void initUrl(String baseUrl) {
        String url = serverUrl("mam/", baseUrl);
        if (url == null) {
            url = "";
        }
        ROOT_URL = url.isEmpty() || url.endsWith("/") ? url : url + "/";
    }

    /** An absolute URL for a file path the server returned (kept as it is when already absolute). */
    public static String getDownloadUrl(String path) {
        if (TextUtils.isEmpty(path) || path.startsWith("http://") || path.startsWith("https://")
                || path.startsWith("file:") || path.startsWith("content:")) {
            return path;
        }
        return ROOT_URL + (path.startsWith("/") ? path.substring(1) : path);
    }

    /** The folder a web module is unpacked to, ending with "/". */
    public static String getModulePath(String identifier) {
        return WWW_PATH + File.separator + identifier + File.separator;
    }

    /** The downloaded package of a web module in a version. */
    public static String getModuleZipPath(String identifier, String version) {
        return ZIP_PATH + File.separator + identifier + "_" + version + ".zip";
    }

    /** The downloaded package of a native module in a version. */
    public static String getModuleNativePath(String identifier, String version) {
        return NATIVE_PATH + File.separator + identifier + "_" + version + ".apk";
    }

    /** The entry page of an unpacked web module. */
    public static String getSDFile(String identifier) {
        return "file://" + getModulePath(identifier) + "index.html";
    }
}
