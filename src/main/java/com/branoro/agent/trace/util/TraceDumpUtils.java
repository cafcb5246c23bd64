/*
 * Writes lag trace dumps to timestamped files in the lag directory and uploads them.
 * dumpMethodTrace and dumpFPSTrace build a path and call dumpTrace. dumpTrace lets the listener
 * write around a header and memory info, closes the file, starts the upload through updateFile,
 * and then calls dumpFinish. The upload result reaches the listener through uploadFinish.
 * cleanCacheFile deletes the plain files in the same directory on a background handler.
 */
package com.branoro.agent.trace.util;

import androidx.annotation.NonNull;

import com.branoro.agent.common.ApmEnv;
import com.branoro.agent.common.AppActiveDelegate;
import com.branoro.agent.common.constants.DirInfoConstants;
import com.branoro.agent.common.http.UploadFileApi;
import com.branoro.agent.common.logger.ApmLog;
import com.branoro.agent.common.report.Issue;
import com.branoro.agent.common.utils.ApmHandlerThread;
import com.branoro.agent.common.utils.DumpInfoUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Date;

import kotlin.Pair;

@Deprecated
public class TraceDumpUtils {

    public static final String TAG = "Apm.TraceDumpUtils";

    /**
     * Created on the first upload and reused by every later upload.
     */
    public static UploadFileApi fileApi;
    public static ArrayList<Pair<File, Issue>> failList;
    public static long delay = 30 * 1000L;
    public static Runnable task;

    public static void dumpMethodTrace(String traceName, IDumpListener listener) {
        // Date.getTime() gives milliseconds, so multiplying by 1000 gives microseconds; for
        // example 1,000 ms becomes 1,000,000.
        long timeStampUs = new Date().getTime() * 1000L;
        String logPath = DumpInfoUtil.getCrashFilePath(timeStampUs, getDir(), "lag", "method.txt");
        dumpTrace(logPath, traceName, listener);
    }

    public static void dumpFPSTrace(IDumpListener listener) {
        long timeStampUs = new Date().getTime() * 1000L;
        String logPath = DumpInfoUtil.getCrashFilePath(timeStampUs, getDir(), "lag", "fps.txt");
        dumpTrace(logPath, "valgrind", listener);
    }

    public static void updateFile(final File file, final IDumpListener listener) {
        if (fileApi == null)
            fileApi = new UploadFileApi();

        fileApi.uploadFile(file, new UploadFileApi.ResultCallBack() {
            @Override
            public void success(File file) {
                ApmLog.d(TAG, "File upload success! [" + file.getName() + "] ");
                if (listener != null)
                    listener.uploadFinish(true, file);
            }

            @Override
            public void error(String msg, int code) {
                // Codes -2 and -3 are treated as a bad file length: the file is deleted and the
                // listener gets no uploadFinish call.
                if (-2 == code || -3 == code) {
                    ApmLog.e(TAG, "File length is abnormal, deleting the file:" + file.getName());
                    try {
                        file.delete();
                    } catch (Exception e) {
                    }
                } else {
                    ApmLog.d(TAG, "File upload error! [" + file.getName() + "] \n" + msg);
                    if (listener != null)
                        listener.uploadFinish(false, file);
                }
            }
        });
    }

    public static void reportFailed(File file, Issue issue) {
        // The issue is recycled before logging, so only the file name goes into the error report.
        issue.recycle();
        ApmLog.printErrAndReport(TAG, null, "reportFileFailed:" + file.getName());
    }

    @NonNull
    public static String getDir() {
        return DirInfoConstants.getLagDir();
    }

    public static void dumpTrace(String logPath, String traceName, IDumpListener listener) {
        long rt = System.currentTimeMillis();

        // Only a missing file handle or a failed close/upload start marks the dump as failed
        boolean res = true;
        File file = new File(logPath);
        RandomAccessFile randomAccessFile = null;
        try {
            // getParentFile is null for a bare file name, and in that case no directory is
            // created.
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }

            Date recordTime = new Date(rt);
            // In "rws" mode each write is synced to storage, content and metadata alike. Writes
            // start at offset 0, so anything written in dumpStart comes before the header.
            randomAccessFile = new RandomAccessFile(file, "rws");
            if (listener != null)
                listener.dumpStart(randomAccessFile);

            randomAccessFile.write(DumpInfoUtil.getLogHeader(recordTime, recordTime, traceName, ApmEnv.getAppVersionName(),
                    ApmEnv.getAppPackage(), "mCrash 1.0.1", AppActiveDelegate.INSTANCE.isAppForeground()).getBytes("UTF-8"));

            randomAccessFile.write("\n".getBytes("UTF-8"));

            randomAccessFile.write(DumpInfoUtil.getMemoryInfo().getBytes("UTF-8"));

            // The listener appends the trace body after the header and memory info.
            if (listener != null)
                listener.dumpContent(randomAccessFile);

        } catch (Exception e) {
            // An exception here is only logged. If the file was opened, the finally block still
            // closes it and uploads whatever was written.
            ApmLog.e(TAG, "dumpTraceFile Error: " + e.getMessage());

        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                    // The upload starts only after a successful close. If close throws, the file
                    // stays on disk and is not uploaded.
                    updateFile(file, listener);
                } catch (Exception e) {
                    ApmLog.e(TAG, "dumpTrace close error: " + e.getMessage());
                    res = false;
                }
            } else {
                res = false;
            }
            // dumpFinish runs after the upload has been started, so a listener should not assume
            // uploadFinish comes first or last.
            if (listener != null)
                listener.dumpFinish(res, file);
        }
    }

    /**
     * Callbacks in call order: dumpStart and dumpContent receive the open file for writing,
     * dumpFinish gets the dump result, and uploadFinish gets the upload result.
     */
    public interface IDumpListener {

        void dumpStart(RandomAccessFile randomAccessFile);

        void dumpContent(RandomAccessFile randomAccessFile);

        void dumpFinish(boolean res, File file);

        void uploadFinish(boolean res, File file);
    }

    public static void cleanCacheFile() {
        // The deletion is posted to the shared handler thread so the caller does not block on disk
        // work. Any exception is swallowed.
        ApmHandlerThread.getDefaultHandler().post(() -> {
            try {
                File dir = new File(getDir());
                if (!dir.exists() || !dir.isDirectory())
                    return;

                File[] files = dir.listFiles();
                if (files == null)
                    return;

                for (File file : files) {
                    // Only regular files are deleted. Subdirectories and their contents are left
                    // in place.
                    if (file.isFile() && file.delete())
                        ApmLog.d(TAG, "delete cache file:" + file.getName());
                }
            } catch (Exception e) {
            }
        });
    }
}
