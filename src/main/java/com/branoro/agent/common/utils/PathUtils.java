/*
 * Returns absolute paths of the application's own cache, files and data directories on external
 * and internal storage, taken from the Application held by ApmEnv. Every method returns a String.
 * It is "" when the directory is null or, for the external paths, when SDCardUtils reports storage
 * as unavailable.
 */
package com.branoro.agent.common.utils;

import android.os.Build;

import com.branoro.agent.common.ApmEnv;

import java.io.File;

/**
 * 应用目录路径工具类
 */
 public final class PathUtils{
    /**
     * Throws on construction, because the class is meant to be used only through its static
     * methods.
     */
    public PathUtils(){
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static final char SEP = File.separatorChar;

    public static String getAbsolutePath(final File file){
        if(file == null) return"";
        return file.getAbsolutePath();
    }

    public static String getExternalAppCachePath(){
        if(!SDCardUtils.isSDCardEnableByEnvironment()){
            return "";
        }
        File file = ApmEnv.getApplication().getExternalCacheDir();
        return getAbsolutePath(file);
    }
    public static String getExternalAppFilesPath(){
        if(!SDCardUtils.isSDCardEnableByEnvironment()){
            return "";
        }
        File file = ApmEnv.getApplication().getExternalFilesDir(null);
        return getAbsolutePath(file);
    }

    /**
     * Derives the external app data directory as the parent of the external cache directory. A
     * null cache directory gives "".
     */
    public static String getExternalAppDataPath(){
        if (!SDCardUtils.isSDCardEnableByEnvironment()){
            return "";
        }
        File file = ApmEnv.getApplication().getExternalCacheDir();
        if (file == null){
            return "";
        }
        return getAbsolutePath(file.getParentFile());

    }

    public static String getInternalAppCachePath(){
        File file = ApmEnv.getApplication().getCacheDir();
        return getAbsolutePath(file);
    }
    public static String getInternalAppDataPath(){
        // Context.getDataDir exists only from API 24, so older versions read
        // ApplicationInfo.dataDir instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
            return ApmEnv.getApplication().getApplicationInfo().dataDir;
        }
        return getAbsolutePath(ApmEnv.getApplication().getDataDir());
    }
    public static String getInternalAppFilesPath(){
        File file = ApmEnv.getApplication().getFilesDir();
        return getAbsolutePath(file);
    }
}
