package com.branoro.agent.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Names and headers of the agent's dump files (crash, lag), and the memory and logcat parts. */
public class DumpInfoUtil {
    private static final String SEP = "*** *** *** *** *** *** *** *** *** *** *** *** *** *** *** ***\n";

    /** dir/prefix_timestamp_suffix, the form CrashFileUtils reads back. */
    public static String getCrashFilePath(long timeStamp, String dir, String prefix, String suffix) {
        return dir + "/" + prefix + "_" + timeStamp + "_" + suffix;
    }

    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return context.getPackageName();
    }

    public static String getLogHeader(Date startTime, Date crashTime, String crashType, String appVersion,
                                      String appId, String version, boolean foreground) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        return SEP
                + "Tombstone maker: '" + version + "'\n"
                + "Crash type: '" + crashType + "'\n"
                + "Start time: '" + format.format(startTime) + "'\n"
                + "Crash time: '" + format.format(crashTime) + "'\n"
                + "App ID: '" + appId + "'\n"
                + "App version: '" + appVersion + "'\n"
                + "Foreground: '" + (foreground ? "yes" : "no") + "'\n"
                + "Rooted: 'unknown'\n"
                + "API level: '" + Build.VERSION.SDK_INT + "'\n"
                + "OS version: '" + Build.VERSION.RELEASE + "'\n"
                + "ABI list: '" + String.join(",", Build.SUPPORTED_ABIS) + "'\n"
                + "Manufacturer: '" + Build.MANUFACTURER + "'\n"
                + "Brand: '" + Build.BRAND + "'\n"
                + "Model: '" + Build.MODEL + "'\n"
                + "Build fingerprint: '" + Build.FINGERPRINT + "'\n";
    }

    public static String getMemoryInfo() {
        Runtime runtime = Runtime.getRuntime();
        return "memory info:\n"
                + " Java heap max: " + runtime.maxMemory() / 1024 + " kB\n"
                + " Java heap total: " + runtime.totalMemory() / 1024 + " kB\n"
                + " Java heap free: " + runtime.freeMemory() / 1024 + " kB\n"
                + " Native heap allocated: " + Debug.getNativeHeapAllocatedSize() / 1024 + " kB\n"
                + " Native heap free: " + Debug.getNativeHeapFreeSize() / 1024 + " kB\n\n";
    }

    /** The app's recent main-buffer logcat lines; empty where logcat cannot be run. */
    public static String getLogcat() {
        StringBuilder sb = new StringBuilder("logcat:\n");
        try {
            Process process = new ProcessBuilder("logcat", "-b", "main", "-d", "-v", "threadtime", "-t", "200",
                    "--pid", String.valueOf(android.os.Process.myPid())).redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append('\n');
                }
            }
        } catch (Exception ignored) {
        }
        return sb.append('\n').toString();
    }
}
