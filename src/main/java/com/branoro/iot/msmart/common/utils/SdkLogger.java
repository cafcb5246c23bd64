/*
 * Routes SDK log calls either to a pluggable LogAdapter or to android.util.Log plus an optional
 * log file. The public logX helpers prefix the tag with SLK, and logChunked adds the caller's
 * class, method and line and splits long text. printLog then applies the tag filters and the level
 * threshold. When asyncEnabled is on, each accepted message becomes a LogEntry on logQueue, and a
 * MSG_FLUSH is posted to LogWriteHandler, whose thread appends batches to a file through
 * writeLogs. startWorker or initWorker must run before queued entries are written in the
 * background, and stopWorker writes what remains on the calling thread.
 */
package com.branoro.iot.msmart.common.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.branoro.iot.msmart.MSClientContext;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * SDK日志输出类，支持写出日志到文件
 *
 */
public final class SdkLogger {

    // 日志标签过滤列表，非空时只输出包含其中任一项的标签
    public static ArrayList<String> tagFilters = new ArrayList();

    // 日志写入线程
    public static Looper workerLooper = null;

    // 日志写入线程处理Handler
    public static LogWriteHandler workerHandler = null;

    // 日志标识
    public static String logTag = "SLK";

    // 开头附件标识
    public static String logTagPrefix = "SLK";

    // 日志口
    public static LogAdapter logAdapter = null;

    // 日志等级
    public static int LEMgr_VERBOSE = Log.VERBOSE;
    public static int LEMgr_DEBUG = Log.DEBUG;
    public static int LEMgr_INFO = Log.INFO;
    public static int LEMgr_WARN = Log.WARN;
    public static int LEMgr_ERROR = Log.ERROR;
    public static int LEMgr_ASSERT = Log.ASSERT;

    // 最小的日志等级
    public static int minLevel = Log.ASSERT;

    // 将内存中的日志写入文件的批处理量
    public static int flushBatchSize = 20;

    public static final Timestamp nullTimestamp = null;

    // 通知写入线程写出日志的消息
    public static final int MSG_FLUSH = 1;

    /**
     * Unbounded, so put in enqueueEntry never waits for space. It is filled by callers of printLog
     * and drained by writeLogs, either on the worker thread or in stopWorker.
     */
    public static BlockingQueue<LogEntry> logQueue = new LinkedBlockingQueue<>();
    // 为 true 时，队列未达到批处理量也会写出日志
    public static boolean logEnabled = true;
    // 记录日志到文件和内存的开关
    public static boolean asyncEnabled = false;

    /**
     * Held weakly so the logger does not keep the Context alive; it is read only by
     * buildDeviceInfo.
     */
    public static WeakReference<Context> appContextRef = null;

    /**
     * Created lazily by the first writeLogs call and reused for every later batch until stopWorker
     * clears it, so each start and stop cycle gets its own file.
     */
    public static File logFile = null;

    /**
     * Used in both the worker thread name and the log file name.
     */
    public static String appName = "Default";

    // 拼接日志内容的缓冲区
    public static final StringBuffer messageBuffer = new StringBuffer();

    /**
     * Flushes the log entry queue.
     */
    public static void flushLogs(int inQueueSize) {
        // Delegates to writeLogs, so the write happens on whichever thread calls this method;
        // LogWriteHandler calls it on the worker thread.
        writeLogs(inQueueSize);
    }

    public static BlockingQueue getLogQueue() {
        return logQueue;
    }

    public static boolean isLogEnabled() {
        return logEnabled;
    }

    /**
     * Wakes the worker with one MSG_FLUSH per entry. If no worker has been started, the entry
     * stays queued until a later start or stopWorker writes it.
     */
    public static void enqueueEntry(LogEntry logEntry) {
        try {
            logQueue.put(logEntry);
            if (null != workerHandler) {
                workerHandler.sendEmptyMessage(MSG_FLUSH);
            }
        } catch (InterruptedException ignore) {
            ignore.printStackTrace();
        }
    }

    public static void setAppContext(Context appContext) {
        appContextRef = new WeakReference<>(appContext);
    }

    /**
     * 设置日志打印器
     */
    public static void setLogAdapter(LogEncryptionType encryptionType, LogAdapter adapter) {
        // Only the NONE type accepts an arbitrary adapter; an XLOG adapter is built by
        // setXlogConfig instead.
        if (!LogEncryptionType.NONE.equals(encryptionType)) {
            throw new IllegalArgumentException("LogEncryptionType.NONE 才支持设置 ILogAdapter");
        }
        logAdapter = adapter;
    }

    /**
     * 设置日志公钥和日志打印器
     */
    public static void setXlogConfig(LogEncryptionType encryptionType, Map<String, Object> config) {
        // Any other type clears the adapter, which sends printLog back to android.util.Log and the
        // file queue.
        if (LogEncryptionType.XLOG.equals(encryptionType)) {
            if (null == config) {
                throw new IllegalArgumentException("need publicKey");
            }

            String publicKey = null;
            String logFilePath = null;

            // Keys are matched ignoring case and values are read through toString. If two keys
            // differ only in case, the one iterated last wins.
            for (Map.Entry<String, Object> configEntry : config.entrySet()) {
                String key = configEntry.getKey();
                if ("publicKey".equalsIgnoreCase(key)) {
                    publicKey = null == configEntry.getValue() ? null : configEntry.getValue().toString();
                }

                if ("logFilePath".equalsIgnoreCase(key)) {
                    logFilePath = null == configEntry.getValue() ? null : configEntry.getValue().toString();
                }
            }

            if (null == publicKey) {
                throw new IllegalArgumentException("need publicKey");
            }

            if (null == logFilePath) {
                throw new IllegalArgumentException("need logFilePath");
            }

            logAdapter = new XlogLogger(logFilePath, publicKey);
            // The new adapter starts at the current minLevel, and later changes reach it through
            // setDebugMode.
            logAdapter.setLogLevel(minLevel);
        } else {
            logAdapter = null;
        }
    }

    public static void setDebugMode(boolean isDebug) {
        // Debug mode lowers the threshold to DEBUG, so VERBOSE still falls below it. Otherwise
        // only ASSERT passes, plus ERROR through isLevelLoggable.
        minLevel = isDebug ? Log.DEBUG : Log.ASSERT;
        if (null != logAdapter) {
            logAdapter.setLogLevel(minLevel);
        }
    }

    public static void addTagFilter(String tag) {
        synchronized (tagFilters) {
            tagFilters.add(tag);
        }
    }

    /**
     * A non-empty array is appended to the current filters. A null or empty array removes all
     * filters, which lets every tag through again.
     */
    public static void setTagFilters(String[] tags) {
        synchronized (tagFilters) {
            if (tags != null && tags.length != 0) {
                for (String tag : tags) {
                    tagFilters.add(tag);
                }
            } else {
                tagFilters.clear();
            }
        }
    }

    // 日志时间格式
    public static SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");

    /**
     * 格式化当前时间信息
     */
    public static String currentTimestamp() {
        return timestampFormat.format(new Date());
    }

    /**
     * 添加头部标识
     */
    public static String buildTag(String tag) {
        // Every tag starts with SLK, so a filter of SLK matches all messages from these helpers.
        // For example, tag Net yields SLK:Net, and a null or empty tag yields just SLK.
        final StringBuilder tagBuilder = new StringBuilder("SLK");

        if (!TextUtils.isEmpty(tag)) {
            tagBuilder.append(":").append(tag);
        }

        return tagBuilder.toString();
    }


    public static void logChunked(int level, String tag, String message) {

        // The caller prefix is added before the length is measured, so it counts toward the
        // 2000-character limit and appears only in the first chunk.
        String tempForCheck = addCallerInfo(message);
        if (tempForCheck != null && tempForCheck.length() > 2000) {
            // Example: 4500 characters gives chunkNum 2 and chunks [0,2000), [2000,4000) and
            // [4000,4500). At exactly 4000 characters, the third pass has start equal to end and
            // is skipped by the check below.
            int chunkNum = tempForCheck.length() / 2000;
            for (int i = 0; i <= chunkNum; i++) {
                int startIndex = i * 2000;
                int endIndex = (i + 1) * 2000;

                if (endIndex > tempForCheck.length()) {
                    endIndex = tempForCheck.length();
                }
                if (startIndex < endIndex) {
                    // Each chunk is preceded by a separate line giving its character range, so the
                    // pieces of one message can be matched up.
                    printLog(level, tag, "start: " + startIndex + "   end: " + endIndex, null);
                    String chunk = tempForCheck.substring(startIndex, endIndex);
                    printLog(level, tag, chunk, null);
                }
            }
        } else {
            printLog(level, tag, tempForCheck, null);
        }
    }

    public static void printLog(int level, String tag, String message, Throwable tr) {

        // Filters match on substrings of the tag, and a null tag is dropped whenever any filter is
        // set.
        if (tagFilters != null && tagFilters.size() > 0) {
            boolean tagNeedLog = false;
            if (tag != null) {
                for (String tagFilter : tagFilters) {
                    if (tag.contains(tagFilter)) {
                        tagNeedLog = true;
                        break;
                    }
                }
            }

            if (!tagNeedLog) return;
        }

        // An installed adapter takes every message that passes the filters. It skips the level
        // check and the file queue, so the adapter's own setLogLevel decides what is output.
        if (logAdapter != null) {
            logAdapter.printLog(level, "SMartSDK", tag, message, tr);
            return;
        }
        if (isLevelLoggable(level)) {

            // With a null Throwable, getStackTraceString returns an empty string, so the logged
            // text ends with a bare newline.
            android.util.Log.println(level, tag, message + '\n' + android.util.Log.getStackTraceString(tr));
            String entryMessage;
            // messageBuffer is shared by all threads, so it is filled and copied out under its own
            // lock.
            synchronized (messageBuffer) {
                messageBuffer.setLength(0);
                try {
                    if (null != message)
                        messageBuffer.append(message);
                    if (null != tr)
                        messageBuffer.append('\t').append(android.util.Log.getStackTraceString(tr));
                } catch (Exception e) {
                    messageBuffer.append(e.getMessage());
                }
                entryMessage = messageBuffer.toString();
            }
            // Entries are queued only after startWorker has set asyncEnabled; otherwise output
            // goes to logcat alone.
            if (asyncEnabled) {
                LogEntry entry = new LogEntry();
                entry.time = currentTimestamp();
                entry.level = level;
                entry.tag = tag;
                entry.message = entryMessage;
                enqueueEntry(entry);
            }
        }
    }

    public static boolean isLevelLoggable(int level) {
        // ERROR is always loggable whatever minLevel is. With the default ASSERT threshold, only
        // ERROR and ASSERT pass.
        return Log.ERROR == level || level >= minLevel;
    }

    public static String buildDeviceInfo() {
        if (null == appContextRef) {
            return null;
        }

        Context context = appContextRef.get();
        if (context != null) {
            StringBuilder deviceInfoBuf = new StringBuilder();

            deviceInfoBuf.append("(MANUFACTURER:" + Build.MANUFACTURER + ")");
            deviceInfoBuf.append("\t(MODEL:" + Build.MODEL + ")");
            deviceInfoBuf.append("\t(VERSION.SDK_INT:" + Build.VERSION.SDK_INT + ")");
        }
        return null;
    }

    public static void startWorker() {
        // Unlike initWorker, this also turns on asyncEnabled, so printLog starts queuing entries.
        asyncEnabled = true;

        // The HandlerThread is created once and its Looper reused, while a new handler is made on
        // every call. The first MSG_FLUSH writes out anything queued before the worker existed.
        if (null == workerLooper) {
            HandlerThread handlerThread = new HandlerThread("LogExThread-" + appName);
            handlerThread.start();
            workerLooper = handlerThread.getLooper();
        }
        workerHandler = new LogWriteHandler(workerLooper);
        workerHandler.sendEmptyMessage(MSG_FLUSH);
    }

    /**
     * 启动日志写入线程，不改变记录开关
     */
    public static void initWorker() {
        // Same thread setup as startWorker, but asyncEnabled is left as is, so entries reach the
        // file only if queuing was already switched on.
        if (null == workerLooper) {
            HandlerThread handlerThread = new HandlerThread("LogExThread-" + appName);
            handlerThread.start();
            workerLooper = handlerThread.getLooper();
        }
        workerHandler = new LogWriteHandler(workerLooper);
        workerHandler.sendEmptyMessage(MSG_FLUSH);
    }

    @NBSInstrumented
    public static final class LogWriteHandler extends Handler {
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

        public LogWriteHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            NBSRunnableInstrumentation.preRunMethod(this);
            if (msg.what == MSG_FLUSH) {
                // A full batch of 20 is written even when logEnabled is false, and any remainder
                // waits for the next MSG_FLUSH, which each enqueue sends. Example: 23 queued
                // entries write 20 now and leave 3.
                if (getLogQueue().size() >= 20) {
                    flushLogs(20);
                    NBSRunnableInstrumentation.sufRunMethod(this);
                    return;
                }

                // Below 20 entries, the whole queue is written only while logEnabled is true;
                // otherwise the entries wait until the queue reaches 20.
                if (isLogEnabled() && !getLogQueue().isEmpty()) {
                    flushLogs(getLogQueue().size());
                }
            }
            NBSRunnableInstrumentation.sufRunMethod(this);
        }
    }

    /**
     * Quitting the Looper stops the worker. The remaining entries are then written synchronously
     * on the caller's thread, and clearing logFile makes the next write open a new file.
     */
    public static void stopWorker() {
        if (null != workerLooper) {
            workerLooper.quit();
        }

        workerLooper = null;

        if (!getLogQueue().isEmpty()) {
            writeLogs(getLogQueue().size());
        }

        logFile = null;
    }

    public static boolean isExternalStorageWritable() {
        try {
            String state = Environment.getExternalStorageState();
            // Storage counts as writable when it is mounted or is built in rather than removable.
            // Any exception from the query is treated as not writable.
            return Environment.MEDIA_MOUNTED.equals(state) || !Environment.isExternalStorageRemovable();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes at most pullSize entries from logQueue to the log file, opened in append mode. It
     * returns without writing if storage is unavailable or the file cannot be created.
     */
    public static void writeLogs(int pullSize) {
        if (!isExternalStorageWritable()) {
            return;
        }

        try {
            if (null == logFile) {
                // The directory is an SLK folder under the app's external files directory, taken
                // from MSClientContext; mkdir creates only this last level.
                File dir = new File(MSClientContext.getInstance().getAppContext().getExternalFilesDir(null)
                        + File.separator + "SLK");
                if (!dir.exists()) {
                    dir.mkdir();
                }

                SimpleDateFormat logTimeFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
                // The millisecond-time name is used only when appName is null. Otherwise the name
                // combines appName, buildDeviceInfo and the current time to the minute.
                String logFileName = String.valueOf(System.currentTimeMillis());
                if (null != appName) {
                    logFileName = appName + "-" + buildDeviceInfo() + "-" + logTimeFormat.format(new Date()) + ".log";
                }

                logFile = new File(dir.getAbsolutePath() + File.separator + logFileName);
            }

            if (!logFile.exists()) {
                logFile.createNewFile();
            }
        } catch (IOException ignore) {
            ignore.printStackTrace();
            return;
        }

        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new FileWriter(logFile, true));

            // Clamped to the current size so the loop takes only entries already queued; take
            // would otherwise block on an empty queue.
            if (logQueue.size() <= pullSize) {
                pullSize = logQueue.size();
            }

            for (int i = 0; i < pullSize; i++) {
                LogEntry lastLogEntry = logQueue.take();
                // Each line is the level letter, a tab, the time, the tag in parentheses, a tab
                // and the message. For example, an ERROR entry tagged SLK:Net becomes E, tab, the
                // time, (SLK:Net), tab, then the text.
                String logEntry = levelToTag(lastLogEntry.level) + '\t' + lastLogEntry.time + " (" + lastLogEntry.tag + ")\t" + lastLogEntry.message;
                bw.append(logEntry);
                bw.newLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // An exception mid-batch ends the loop. Lines already appended are flushed by close in
            // the finally block, and entries not yet taken stay queued.
            e.printStackTrace();
        } finally {
            if (null != bw) {
                try {
                    bw.close();
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * ASSERT and any unknown level share the V letter with VERBOSE.
     */
    public static String levelToTag(int level) {
        switch (level) {
            case Log.DEBUG:
                return "D";
            case Log.INFO:
                return "I";
            case Log.WARN:
                return "W";
            case Log.ERROR:
                return "E";
            case Log.VERBOSE:
            default:
                return "V";
        }
    }

    public static String addCallerInfo(String message) {
        String callerClazzName;
        String callerMethodName;
        String callerFileName;
        int callerLineNumber;

        try {
            // Index 5 assumes a fixed depth: getStackTrace's own frames, then this method,
            // logChunked and one public logX helper, reaching that helper's caller. Any exception,
            // such as a shorter stack, leaves the message unchanged.
            final StackTraceElement caller = Thread.currentThread().getStackTrace()[5];
            callerClazzName = caller.getClassName();
            // Keeps only the simple class name, so a.b.Foo$Bar becomes Foo$Bar.
            callerClazzName = callerClazzName.substring(callerClazzName.lastIndexOf(".") + 1);

            callerMethodName = caller.getMethodName();
            callerFileName = caller.getFileName();
            callerLineNumber = caller.getLineNumber();

            // Produces a prefix such as [Foo.bar (Foo.java:42)], which is joined to the message
            // with a colon and a space.
            callerMethodName = String.format(
                    Locale.getDefault(),
                    "[%s.%s (%s:%d)]",
                    callerClazzName,
                    callerMethodName,
                    callerFileName,
                    callerLineNumber
            );

            message = callerMethodName + ": " + message;
        } catch (Exception ignore) {
        }

        return message;
    }

    /**
     * 输出详细错误
     */
    public static void logVerboseThrowable(String tag, String content, Throwable e) {
        // The Throwable variants call printLog directly, so they get neither a caller prefix nor
        // chunk splitting.
        printLog(Log.VERBOSE, buildTag(tag), content, e);
    }


    /**
     * 输出详细值
     */
    public static void logVerboseValue(String tag, String title, Object value) {
        // The value is appended directly after the title, and a null value is written as null with
        // a space on each side.
        String message = title + (value == null ? " null " : value.toString());
        logChunked(Log.VERBOSE, buildTag(tag), message);
    }

    /**
     * 输出byte详细内容
     */
    public static void logVerboseBytes(String tag, byte[] value) {
        // The bytes are logged as the hex text from ByteUtils.bytesToHex, split into
        // 2000-character chunks when long.
        logChunked(Log.VERBOSE, buildTag(tag), ByteUtils.bytesToHex(value));
    }

    /**
     * 输出byte错误内容
     */
    public static void logErrorBytes(String tag, byte[] value) {
        logChunked(Log.ERROR, buildTag(tag), ByteUtils.bytesToHex(value));
    }

    /**
     * 输出byte警告内容
     */
    public static void logWarnBytes(String tag, byte[] value) {
        logChunked(Log.WARN, buildTag(tag), ByteUtils.bytesToHex(value));
    }

    /**
     * 输出byte信息内容
     */
    public static void logInfoBytes(String tag, byte[] value) {
        logChunked(Log.INFO, buildTag(tag), ByteUtils.bytesToHex(value));
    }

    /**
     * 输出byte调试内容
     */
    public static void logDebugBytes(String tag, byte[] value) {
        logChunked(Log.DEBUG, buildTag(tag), ByteUtils.bytesToHex(value));
    }

    /**
     * 输出详细内容
     */
    public static void logVerbose(String tag, String content) {
        logChunked(Log.VERBOSE, buildTag(tag), content);
    }

    /**
     * 输出详细内容
     */
    public static void logVerbose(String content) {
        // Without a tag, buildTag yields plain SLK.
        logChunked(Log.VERBOSE, buildTag(""), content);
    }

    /**
     * 输出错误信息
     */
    public static void logError(String tag, String content) {
        logChunked(Log.ERROR, buildTag(tag), content);
    }

    /**
     * 输出错误信息
     */
    public static void logError(String content) {
        logChunked(Log.ERROR, buildTag(""), content);
    }

    /**
     * 输出错误详细信息
     */
    public static void logErrorThrowable(String tag, String content, Throwable e) {
        printLog(Log.ERROR, buildTag(tag), content, e);
    }

    /**
     * 输出错误值
     */
    public static void logErrorValue(String tag, String title, Object value
    ) {
        title = title + (value == null ? " null " : value.toString());
        logChunked(Log.ERROR, buildTag(tag), title);
    }

    /**
     * 输出Debug信息
     */
    public static void logDebug(String tag, String content) {
        logChunked(Log.DEBUG, buildTag(tag), content);
    }

    public static void logDebug(String content) {
        logChunked(Log.DEBUG, buildTag(""), content);
    }


    /**
     * 输出Debug值
     */
    public static void logDebugValue(String tag, String title, Object value) {
        String message = title + (value == null ? " null " : value.toString());
        logChunked(Log.DEBUG, buildTag(tag), message);
    }

    /**
     * 输出Debug详细错误
     */
    public static void logDebugThrowable(String tag, String content, Throwable e) {
        printLog(Log.DEBUG, buildTag(tag), content, e);
    }

    /**
     * 输出info信息
     */
    public static void logInfo(String tag, String content) {
        logChunked(Log.INFO, buildTag(tag), content);
    }


    /**
     * 输出info信息
     */
    public static void logInfo(String content) {
        logChunked(Log.INFO, buildTag(""), content);
    }


    /**
     * 输出info详细错误
     */
    public static void logInfoThrowable(String tag, String content, Throwable e) {
        printLog(Log.INFO, buildTag(tag), content, e);
    }

    /**
     * 输出info值
     */
    public static void logInfoValue(String tag, String title, Object value) {
        String message = title + (value == null ? " null " : value.toString());
        logChunked(Log.INFO, buildTag(tag), message);
    }

    /**
     * 输出warn信息
     */
    public static void logWarn(String tag, String content) {
        logChunked(Log.WARN, buildTag(tag), content);
    }

    /**
     * 输出warn信息
     */
    public static void logWarn(String content) {
        logChunked(Log.WARN, buildTag(""), content);
    }

    /**
     * 输出warn详细错误
     */
    public static void logWarnThrowable(String tag, String content, Throwable e) {
        printLog(Log.WARN, buildTag(tag), content, e);
    }

    /**
     * 输出warn值
     */
    public static void logWarnValue(String tag, String title, Object value) {
        String message = title + (value == null ? " null " : value.toString());
        logChunked(Log.WARN, buildTag(tag), message);
    }

    /**
     * One queued log record. time is already formatted by currentTimestamp when printLog creates
     * the entry, so file lines show when a message was logged, not when it was written.
     */
    public static final class LogEntry {
        public int level;
        public String time;
        public String tag;
        public String message;
    }
}
