/*
 * Writes lag diagnostic dumps to timestamped files under the lag directory. Each public dump
 * method picks a file name and a type label, posts the write to the default ApmHandlerThread
 * handler and returns the path at once. dumpTrace does the writing: it creates the file, runs the
 * listener's pre-start hook, writes a UTF-8 header, a newline and memory info, then the listener's
 * content, and finally closes the file and reports through dumpFinish. With a null listener only
 * the header and memory info are written.
 */
package com.branoro.agent.common.utils;

import com.branoro.agent.common.ApmEnv;
import com.branoro.agent.common.AppActiveDelegate;
import com.branoro.agent.common.constants.DirInfoConstants;
import com.branoro.agent.common.logger.ApmLog;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * 导出 文件 工具类
 */
public class DumpFileUtils {
    public static final String TAG = "Apm.DumpFileUtils";

    // 导出 方法耗时 调用堆栈 ,保存文件 filePath
    public static String dumpMethodTrace(final String type, final DumpFileUtils.IDumpFileListener listener) {
        // getTime() gives milliseconds, so multiplying by 1000 passes a microsecond-scale value to
        // getCrashFilePath; for example 5 ms becomes 5000.
        long timeStamp = new Date().getTime() * 1000;
        final String logPath = DumpInfoUtil.getCrashFilePath(timeStamp, DirInfoConstants.getLagDir(), "lag", "method.txt");
        // The dump runs later on the handler thread, so the returned path may not exist yet when
        // the caller gets it.
        ApmHandlerThread.getDefaultHandler().post(() -> {
            dumpTrace(logPath, type, listener);
        });

        return logPath;
    }

    // 导出 FPS 耗时 调用堆栈 ,保存文件 filePath
    public static String dumpFPSTrace(final DumpFileUtils.IDumpFileListener listener) {
        long timeStamp = new Date().getTime() * 1000;
        final String logPath = DumpInfoUtil.getCrashFilePath(timeStamp, DirInfoConstants.getLagDir(), "lag", "fps.txt");
        ApmHandlerThread.getDefaultHandler().post(() -> {
            // FPS dumps share the lag directory but write fps.txt and label the header "valgrind".
            dumpTrace(logPath, "valgrind", listener);
        });

        return logPath;
    }

    // 导出 空闲 耗时 调用堆栈 ,保存文件 filePath
    public static String dumpIdleHandlerTrace(final DumpFileUtils.IDumpFileListener listener) {
        long timeStamp = new Date().getTime() * 1000;
        final String logPath = DumpInfoUtil.getCrashFilePath(timeStamp, DirInfoConstants.getLagDir(), "lag", "method.txt");
        ApmHandlerThread.getDefaultHandler().post(() -> {
            // This dump is labelled "java" rather than "valgrind", unlike the other fixed-type
            // dumps here.
            dumpTrace(logPath, "java", listener);
        });

        return logPath;
    }

    // 导出 页面超时 调用堆栈 ,保存文件 filePath
    public static String dumpPageTimeoutTrace(final DumpFileUtils.IDumpFileListener listener) {
        long timeStamp = new Date().getTime() * 1000;
        final String logPath = DumpInfoUtil.getCrashFilePath(timeStamp, DirInfoConstants.getLagDir(), "lag", "method.txt");
        ApmHandlerThread.getDefaultHandler().post(() -> {
            dumpTrace(logPath, "valgrind", listener);
        });

        return logPath;
    }

    // 导出 启动超时 调用堆栈 ,保存文件 filePath
    public static String dumpStartupTimeoutTrace(final DumpFileUtils.IDumpFileListener listener) {
        long timeStamp = new Date().getTime() * 1000;
        final String logPath = DumpInfoUtil.getCrashFilePath(timeStamp, DirInfoConstants.getLagDir(), "lag", "method.txt");
        ApmHandlerThread.getDefaultHandler().post(() -> {
            dumpTrace(logPath, "valgrind", listener);
        });

        return logPath;
    }

    // 慢方法 导出堆栈 ,保存文件 filePath
    public static String dumpEvilMethodTrace(final DumpFileUtils.IDumpFileListener listener) {
        long timeStamp = new Date().getTime() * 1000;
        final String logPath = DumpInfoUtil.getCrashFilePath(timeStamp, DirInfoConstants.getLagDir(), "lag", "method.txt");
        ApmHandlerThread.getDefaultHandler().post(() -> {
            dumpTrace(logPath, "valgrind", listener);
        });

        return logPath;
    }

    // 导出 堆栈 ,保存文件 filePath
    public static void dumpTrace(final String accessPath, final String type, final DumpFileUtils.IDumpFileListener listener) {
        Date nowDate = new Date();
        final File file = new File(accessPath);
        boolean isSuccess = false;

        RandomAccessFile accessFile = null;
        try {
            // createNewFile needs the parent directory to exist, so missing directories are made
            // first.
            if (null != file.getParentFile() && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }

            // In "rws" mode each write reaches storage together with its metadata before
            // returning, so bytes already written stay on disk if the dump stops partway.
            accessFile = new RandomAccessFile(file, "rws");

            // 开始 导出
            if (listener != null) {
                // The listener gets the open file before any bytes are written, so it can write
                // its own prefix before the header.
                listener.dumpPreStart(accessFile);
            }

            // 日志头 信息
            String head = DumpInfoUtil.getLogHeader(
                    nowDate, nowDate, type, ApmEnv.getAppVersionName(), ApmEnv.getAppPackage(),
                    "mCrash 1.0.1", AppActiveDelegate.INSTANCE.isAppForeground());
            accessFile.write(head.getBytes(StandardCharsets.UTF_8));
            accessFile.write("\n".getBytes(StandardCharsets.UTF_8));

            // 内存 信息
            accessFile.write(DumpInfoUtil.getMemoryInfo().getBytes(StandardCharsets.UTF_8));
            // 调用堆栈 信息 由 listener 导出
            if (listener != null) {
                // The stack content itself comes only from the listener and is written after the
                // memory block.
                listener.dumpContent(accessFile);
            }
        } catch (Throwable e) {
            // On any failure the file is closed if it had been opened, and only then is dumpFinish
            // called with false; a failure before the file opens is logged without notifying the
            // listener.
            try {
                ApmLog.e(TAG, "dumpTraceFile Error: " + e.getMessage());
            } finally {
                if (accessFile != null) {
                    try {
                        accessFile.close();
                    } catch (Exception closeError) {
                        ApmLog.e(TAG, "dumpTrace close error: " + closeError.getMessage());
                    }

                    if (listener != null) {
                        listener.dumpFinish(isSuccess, file);
                    }
                }
            }
            return;
        }

        // isSuccess becomes true only when every write and the close have all finished; a failing
        // close reports false.
        try {
            accessFile.close();
            isSuccess = true;
        } catch (Exception e) {
            ApmLog.e(TAG, "dumpTrace close error: " + e.getMessage());
        }

        if (listener != null) {
            listener.dumpFinish(isSuccess, file);
        }
    }

    /**
     * Callbacks run on the thread calling dumpTrace, in the order dumpPreStart, dumpContent,
     * dumpFinish; the first two get the open file and the last gets the File after it is closed.
     */
    public interface IDumpFileListener {
        // 开始
        void dumpPreStart(RandomAccessFile accessPath);

        // 写入 内容
        void dumpContent(RandomAccessFile accessPath);

        // 导出 结束
        void dumpFinish(boolean result, File file);
    }

}
