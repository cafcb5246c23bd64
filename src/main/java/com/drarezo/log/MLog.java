/*
 * Static logging facade that loads the native xlog libraries when the class loads, opens an xlog
 * appender under the app's files folder in init, and forwards each level call to one shared
 * LogPrinter. Class setup runs ajc$preClinit first, so the join point used by init(Context,
 * boolean) exists before any call. MLogAspect wraps that init, and init_aroundBody0 passes on to
 * the three-argument init with an empty process string. Log and cache folders are named after the
 * running process, so each process of the app writes its own files. appenderClose closes the
 * appender that init opened.
 */
package com.drarezo.log;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tencent.mars.xlog.Log;
import com.tencent.mars.xlog.Xlog;

import app.aspect.MLogAspect;
import app.config.log.DefaultLogConfig;
import app.config.log.LogConfig;
import app.config.log.LogPrinter;
import app.config.log.MLogInitClosure;
import app.config.log.TagPrinter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * 日志工具类
 */
public final class MLog {
    /**
     * Join point for init(Context, boolean), built once in ajc$preClinit and handed to
     * Factory.makeJP on each init call.
     */
    public static JoinPoint.StaticPart ajc$tjp_0;
    /**
     * Single printer behind every level method below, so tag and stack-class settings made through
     * it apply to all calls.
     */
    public static final LogPrinter printer;
    public static final DefaultLogConfig logConfig;

    static {
        // Static blocks run in textual order: the join point is set first, then the printer and
        // config, and only then are the native libraries loaded.
        ajc$preClinit();
        printer = new LogPrinter();
        logConfig = DefaultLogConfig.getInstance();
    }

    static {
        try {
            // The shared C++ runtime is loaded before marsxlog so marsxlog can resolve against it.
            System.loadLibrary("c++_shared");
            System.loadLibrary("marsxlog");
        } catch (UnsatisfiedLinkError e) {
            // the native xlog libraries are missing; MLog goes on without them
        }
    }

    // AspectJ 织入：init(Context, boolean) 的静态连接点
    public static void ajc$preClinit() {
        Factory factory = new Factory("MLog.java", MLog.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("9", "init", "com.drarezo.log.MLog", "android.content.Context:boolean",
                        "context:debug", "", "void"), 33);
    }

    /**
     * Closes the appender opened by init; logging through xlog after this needs another init.
     */
    public static void appenderClose() {
        Log.appenderClose();
    }

    public static void addLogStackClass(Class clazz) {
        printer.d(clazz);
    }

    /**
     * Reads the first line of /proc/<pid>/cmdline. Arguments there are NUL-separated with no
     * newline, so readLine returns the whole content, and trim drops NUL padding because it strips
     * every char up to U+0020. For example, "com.app:push" followed by NULs becomes
     * "com.app:push". An empty file gives null from readLine, which is returned as is.
     */
    public static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Exception exception) {
            // Any read failure is logged, and the method falls through to return null.
            android.util.Log.e("ProcessUtils", "getProcessName read is fail. exception=" + exception);
        } finally {
            // The reader is closed even when the try block returns early.
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                android.util.Log.e("ProcessUtils", "getProcessName close is fail. exception=" + exception);
            }
        }
        return null;
    }

    public static LogConfig getLogConfig() {
        return logConfig;
    }

    // 经由 MLogAspect 环绕执行，最终调用 init_aroundBody0
    public static void init(@NonNull Context context, boolean debug) {
        // debug is boxed both into the closure's argument array and into the join point; the join
        // point's this and target are null because the method is static.
        MLogAspect.getInstance().aroundInit(new MLogInitClosure(new Object[]{context, Conversions.booleanObject(debug), Factory.makeJP(ajc$tjp_0, (Object) null, (Object) null, context, Conversions.booleanObject(debug))}).linkClosureAndJoinPoint(65536));
    }

    public static final /* synthetic */ void init_aroundBody0(Context context, boolean debug, JoinPoint joinPoint) {
        init(context, "", debug);
    }

    public static void init(@NonNull Context context, @NonNull String process, boolean debug) {
        // getExternalFilesDir returns null when shared storage is unavailable, so internal files
        // storage serves as the fallback base.
        File file = context.getExternalFilesDir(null);
        String fileStr;
        if (file == null) {
            File fileRoot = context.getFilesDir();
            fileStr = fileRoot.getAbsolutePath();
        } else {
            fileStr = file.getAbsolutePath();
        }
        final String suffix;
        String pre = getProcessName(android.os.Process.myPid());
        // If the process name is unknown, the pid is used, and ':' becomes '_'. For example,
        // "com.app:remote" gives logs in <base>/log/com.app_remote and the cache in
        // <base>/cacheLog/com.app_remote.
        suffix = "/" + (TextUtils.isEmpty(pre) ? String.valueOf(android.os.Process.myPid()) : pre).replace(":", "_");
        final String logPath = fileStr + "/log" + suffix;

        String cacheDir = "/cacheLog" + suffix;
        String cachePath = fileStr + cacheDir;

        Xlog xlog = new Xlog();
        // The xlog implementation is installed before appenderOpen so that Log calls reach it.
        Log.setLogImp(xlog);
        if (debug) {
            Log.setConsoleLogOpen(true);
            // Debug builds echo to the console and keep DEBUG level and above. Release keeps INFO
            // and above with the console off. Both use "DrareZo" as the file name prefix.
            Log.appenderOpen(Xlog.LEVEL_DEBUG, 0, cachePath, logPath, "DrareZo", 0);
        } else {
            Log.setConsoleLogOpen(false);
            Log.appenderOpen(Xlog.LEVEL_INFO, 0, cachePath, logPath, "DrareZo", 0); //生产环境对应代码
        }
    }

    public static TagPrinter tag(String tag) {
        return printer.tag(tag);
    }

    /**
     * A two-String call such as d("T", "msg") resolves to the tag overload d(String, String,
     * Object...), while a single-String d("msg") resolves to d(Object), since the non-varargs
     * match wins.
     */
    public static void d(String message, Object... args) {
        printer.d(message, args);
    }

    public static void e(String message, Object... args) {
        printer.e(message, args);
    }

    public static void w(String message, Object... args) {
        printer.w(message, args);
    }

    public static void i(String message, Object... args) {
        printer.i(message, args);
    }

    public static void v(String message, Object... args) {
        printer.v(message, args);
    }

    public static void d(Object object) {
        printer.d(object);
    }

    public static void e(Object object) {
        printer.e(object);
    }

    public static void w(Object object) {
        printer.warn(object);
    }

    public static void i(Object object) {
        printer.info(object);
    }

    public static void v(Object object) {
        printer.verbose(object);
    }

    public static void d(String tag, String message, Object... args) {
        printer.d(tag, message, args);
    }

    public static void e(Throwable t) {
        printer.e(t);
    }

    public static void i(String tag, String message, Object... args) {
        printer.i(tag, message, args);
    }

    public static void v(String tag, String message, Object... args) {
        printer.v(tag, message, args);
    }

    public static void w(String tag, String message, Object... args) {
        printer.w(tag, message, args);
    }

    public static void e(String tag, String message, Object... args) {
        printer.e(tag, message, args);
    }

    public static void e(String tag, Object object) {
        printer.i(tag, object);
    }

    public static void e(String tag, Throwable t) {
        printer.e(tag, t);
    }

    /**
     * Uses the same storage fallback as init but returns only the parent log folder, which holds
     * the per-process subfolders.
     */
    public static String getLogFolderPath(Context context) {
        File file = context.getExternalFilesDir(null);
        String fileStr;
        if (file == null) {
            File fileRoot = context.getFilesDir();
            fileStr = fileRoot.getAbsolutePath();
        } else {
            fileStr = file.getAbsolutePath();
        }
        return fileStr + "/log";
    }

}
