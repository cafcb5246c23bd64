/*
 * Finds the name of the current process and tells whether it is the main one.
 * getCurrentProcessName tries three sources in order and stops at the first non-empty result:
 * /proc/<pid>/cmdline, then the ActivityManager's running-process list, then reflection into the
 * Application's loaded-APK and activity-thread objects. Every lookup catches its errors and
 * returns "" instead of throwing. isMainProcess compares that name with the package name, which is
 * the name Android gives an app's default process.
 */
package com.branoro.agent.common.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.branoro.agent.common.ApmEnv;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 进程相关工具类
 */
public class ProcessUtils {

    /**
     * 获取当前进程的名称,获取获取不到返回空字符串
     *
     * @return 当前进程名称
     */
    public static String getCurrentProcessName() {
        // The file read is tried first and any empty result falls through to the next source. The
        // reflection result is returned even if it is empty.
        String processName = getCurrentProcessNameByFile();
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }

        processName = getCurrentProcessNameByAms();
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }

        processName = getCurrentProcessNameByReflect();
        return processName;
    }

    /**
     * 通过ActivityManager获取当前进程名称,获取获取不到返回空字符串
     *
     * @return 当前进程名称
     */
    public static String getCurrentProcessNameByAms() {
        try {
            ActivityManager am = ((ActivityManager) ApmEnv.getApplication().
                    getSystemService(Context.ACTIVITY_SERVICE));

            if (am == null) {
                return "";
            }
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am
                    .getRunningAppProcesses();
            if (runningAppProcesses == null || runningAppProcesses.size() == 0) {
                return "";
            }
            // The list can hold several processes, so the entry whose pid equals this process's
            // pid is picked. An entry with a null name is skipped.
            int pid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
                if (appProcess.pid == pid && appProcess.processName != null) {
                    return appProcess.processName;
                }
            }
            return "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 通过反射获取当前进程名称,获取获取不到返回空字符串
     *
     * @return 当前进程名称
     */
    public static String getCurrentProcessNameByReflect() {
        String processName = "";

        try {
            Application surApp = ApmEnv.getApplication();

            final Class<? extends Application> surAppClass = surApp.getClass();
            final String mLoadedApkField = "mLoadedApk";
            final String mActivityThreadField = "mActivityThread";
            final String process = "getProcessName";

            // Walks Application.mLoadedApk to its mActivityThread and invokes that object's
            // getProcessName(). A failure at any step, including a null intermediate object, is
            // caught and yields "".
            Field field = surAppClass.getField(mLoadedApkField);
            field.setAccessible(true);
            Object loadAPKObject = field.get(surApp);

            Class<?> loadAPKClass = loadAPKObject.getClass();
            field = loadAPKClass.getDeclaredField(mActivityThreadField);
            field.setAccessible(true);
            Object activityThreadObject = field.get(loadAPKObject);

            Class<?> activityThreadClass = activityThreadObject.getClass();
            Method method = activityThreadClass.getDeclaredMethod(process);
            processName = (String) method.invoke(activityThreadObject);
        } catch (Exception e) {
            e.printStackTrace();
            processName = "";
        }

        return processName;
    }

    /**
     * 通过文件获取当前进程名称,获取获取不到返回空字符串
     *
     * @return 当前进程名称
     */
    public static String getCurrentProcessNameByFile() {

        try {
            File file = new File("/proc/" + android.os.Process.myPid() + "/" + "cmdline");
            BufferedReader mBufferedReader = new BufferedReader(new FileReader(file));
            // cmdline holds NUL-separated arguments with no newline, so readLine returns its
            // content. trim strips trailing NULs because they are below U+0020, so "name\0"
            // becomes "name". A null line throws and is caught, giving "".
            String processName = mBufferedReader.readLine().trim();
            mBufferedReader.close();
            return processName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Name of the process with the given pid, read from its cmdline; "" when it cannot be read.
     */
    public static String getProcessName(int pid) {
        // Performs the same cmdline read for any pid, with the reader closed by
        // try-with-resources. A missing or unreadable entry, such as a pid that has exited, gives
        // "".
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"))) {
            String line = reader.readLine();
            return line == null ? "" : line.trim();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 判断当前进程是否为主进程,true表示 是主进程 false表示是子进程
     *
     * @return true 主进程 false 非主进程
     */
    public static boolean isMainProcess() {
        // A process whose name adds a suffix to the package name, such as ":remote", compares
        // unequal, and an empty name also gives false.
        return ApmEnv.getApplication().getPackageName().equals(getCurrentProcessName());
    }
}
