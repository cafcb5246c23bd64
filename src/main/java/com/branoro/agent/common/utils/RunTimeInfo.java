/*
 * Samples memory and CPU figures and keeps them in static fields shared by all callers. Total
 * memory comes from the MemTotal line of /proc/meminfo and is cached once positive. Available
 * memory comes from ActivityManager into one reused MemoryInfo. CPU usage compares this process's
 * utime and stime counters from its /proc stat file with those of the previous read.
 */
package com.branoro.agent.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;

/**
 * @desc 运行时信息（运行内存，cpu）
 */
public class RunTimeInfo {
    /**
     * Filled once by getActivityManager and reused afterwards, so the Context passed on later
     * calls is not consulted.
     */
    public static ActivityManager mActivityManager = null;
    /*内存信息*/
    public static ActivityManager.MemoryInfo mi = null;
    /*系统总内存*/
    public static long totalMemory = -1;
    /*当前进程的stat文件*/
    public final static File pidStatFile = new File("/proc/" + android.os.Process.myPid() + "/stat");
    /*上一次读取cpu的时间*/
    public static long lastCpuTime = -1;
    /*cpu的使用率*/
    public static float processCpuUsage = -1;
    /*上一次读取时进程已用的cpu时间（utime + stime，单位为时钟滴答）*/
    public static long lastProcessCpuTicks = -1;

    /**
     * 获取ActivityManager
     *
     * @param context 上下文
     * @return ActivityManager
     */
    public static synchronized ActivityManager getActivityManager(Context context) {
        if (mActivityManager == null) {
            mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        }
        return mActivityManager;
    }

    /*获取可用内存*/
    public static long getAvailableMemory(Context context) {
        if (mi == null) {
            mi = new ActivityManager.MemoryInfo();
        }
        getActivityManager(context).getMemoryInfo(mi);
        return mi.availMem;
    }

    public static float getCpuUsage() {
        float processOldCputTotal;
        float processOldCputUsage;
        long nowCpuTime = SystemClock.uptimeMillis();
        // On the first call lastCpuTime is -1, so the interval spans the whole uptime plus one.
        // processCpuUsage is still -1 then, so the cache is bypassed.
        long deltaCpuTime = nowCpuTime - lastCpuTime;
        // The cached value is returned when the last read was under 3000 ms ago; lastCpuTime
        // moves only when the stat file is read again.
        if (processCpuUsage != -1 && deltaCpuTime < 3000L) {
            return processCpuUsage;
        }
        lastCpuTime = nowCpuTime;

        try (FileInputStream fis = new FileInputStream(pidStatFile);
             InputStreamReader isr = new InputStreamReader(fis);
             BufferedReader bufferIs = new BufferedReader(isr)) {

            String readLine = bufferIs.readLine();
            // Fields 14 and 15 of the stat line (indices 13 and 14) are utime and stime. Splitting
            // on single spaces assumes the parenthesised name in field 2 contains no spaces.
            String[] split = readLine.split(" ");
            long utime = Long.parseLong(split[13]);
            long stime = Long.parseLong(split[14]);
            // Ticks are 10 ms (USER_HZ 100). Example: 75 ticks used over 3000 ms on 1 core give
            // 750 / 3000 = 0.25. The first read has nothing to compare with and gives 0.
            processOldCputTotal = deltaCpuTime * Runtime.getRuntime().availableProcessors();
            processOldCputUsage = (utime + stime - lastProcessCpuTicks) * 10f;
            processCpuUsage = lastProcessCpuTicks < 0 ? 0f : processOldCputUsage / processOldCputTotal;
            lastProcessCpuTicks = utime + stime;
            return processCpuUsage;
        } catch (Exception e) {
            // A failed read returns 0 but leaves lastCpuTime advanced and keeps the previous
            // counters.
            e.printStackTrace();
        }
        return 0f;
    }

    public static long getTotalMemory() {
        // Only a positive value is cached, so a failed read, which leaves 0, is retried on the
        // next call.
        if (totalMemory > 0) {
            return totalMemory;
        }
        long initial_memory = 0L;
        try {
            FileReader fileReader = new FileReader("/proc/meminfo");
            BufferedReader localBufferedReader = new BufferedReader(fileReader, 2048);
            String meminfo = localBufferedReader.readLine();
            meminfo = meminfo.substring(meminfo.indexOf("MemTotal:"));
            localBufferedReader.close();
            // Strips every non-digit. For example, "MemTotal:  3809876 kB" gives 3809876 kB, which
            // the multiplication by 1024 below turns into 3901313024 bytes.
            initial_memory = Integer.parseInt(meminfo.replaceAll("\\D+", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }

        totalMemory = initial_memory * 1024L;
        return totalMemory;
    }

    public static long getUseMemoryValue(Context context) {
        return getTotalMemory() - getAvailableMemory(context);
    }

    public static String getUsedPercentValue(Context context) {
        long totalMemorySize = getTotalMemory();
        long availableSize = getAvailableMemory(context);
        // Example: a total of 4,000,000,000 and 1,000,000,000 available give 0.75 × 100, truncated
        // to "75%".
        int percent = (int) ((totalMemorySize - availableSize) / (float) totalMemorySize * 100);
        return percent + "%";
    }
}
