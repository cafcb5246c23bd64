package com.branoro.agent.monitor_crash.tombstone;

import android.text.TextUtils;

import com.branoro.agent.common.data.LEVEL;
import com.branoro.agent.common.data.TYPE;
import com.branoro.agent.common.http.UploadFileApi;
import com.branoro.agent.common.logger.ApmLog;
import com.branoro.agent.common.report.Issue;
import com.branoro.agent.common.utils.ApmHandlerThread;
import com.branoro.agent.common.utils.FileUtils;
import com.branoro.agent.monitor_crash.CrashPlugin;
import com.branoro.agent.monitor_crash.bean.CrashInfo;
import com.branoro.agent.monitor_crash.crash_impl.CrashInitParameters;
import com.branoro.agent.monitor_crash.upload.UploadFile;
import com.branoro.agent.monitor_crash.utils.CrashFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The crash log folder: new log files, the crash report made from each, and, after the start
 * (maintain), the files a past run left (reported when written): the oldest beyond the count
 * limits are deleted, the rest uploaded.
 */
public class FileManager {
    public static final String TAG = "Apm.crash.FileManager";
    private static final FileManager INSTANCE = new FileManager();

    private CrashInitParameters params;
    private UploadFile uploadFile;

    public static FileManager getInstance() {
        return INSTANCE;
    }

    public void initialize(CrashInitParameters params) {
        this.params = params;
        if (!TextUtils.isEmpty(params.getLogDir())) {
            new File(params.getLogDir()).mkdirs();
        }
    }

    public File getLogDir() {
        return params == null ? null : new File(params.getLogDir());
    }

    public void maintain() {
        if (params == null) {
            return;
        }
        ApmHandlerThread.getDefaultHandler().postDelayed(this::doMaintain, params.getLogFileMaintainDelayMs());
    }

    private void doMaintain() {
        File[] all = getLogDir().listFiles();
        if (all == null) {
            return;
        }
        prune(all, "java.txt", params.getJavaLogCountMax());
        prune(all, "native.txt", params.getNativeLogCountMax());
        prune(all, "anr.txt", params.getAnrLogCountMax());
        File[] rest = getLogDir().listFiles();
        if (rest == null) {
            return;
        }
        for (File file : rest) {
            if (UploadFile.checkFileState(file)) {
                if (uploadFile == null) {
                    uploadFile = new UploadFile();
                }
                uploadFile.uploadCrashFile(file);
            }
        }
    }

    private void prune(File[] files, String suffix, int max) {
        List<File> ofType = new ArrayList<>();
        for (File file : files) {
            if (file.getName().endsWith(suffix)) {
                ofType.add(file);
            }
        }
        FileUtils.deleteOldestFiles(ofType, max);
    }

    /** The crash report of a log file, to the crash plugin. */
    public void report(File file) {
        CrashInfo info = new CrashFileUtils().readInfo(file);
        if (info == null) {
            return;
        }
        Issue issue = Issue.obtain();
        issue.setType(TYPE.app_usual_crash);
        issue.setLevel(LEVEL.error);
        issue.setShowName(TextUtils.isEmpty(info.crashShowName) ? "Crash 异常" : info.crashShowName);
        issue.setTime(info.time * 1000);
        issue.addParams("crashType", info.suffix.replace(".txt", ""));
        issue.addParams("fileName", file.getName());
        issue.addParams("message", TextUtils.join("\n", info.crashMessages == null ? new ArrayList<String>() : info.crashMessages));
        CrashPlugin.getInstance().reportData(issue);
    }

    /**
     * A crash that has just been written: its report goes to the plugin and the file to the file
     * service, on the agent's thread, waiting for the upload at most timeoutMs (the process is
     * going away). An uploaded file is deleted; one that is not stays for the next start.
     */
    public void reportCrash(File file, long timeoutMs) {
        CountDownLatch done = new CountDownLatch(1);
        ApmHandlerThread.getDefaultHandler().post(() -> {
            try {
                report(file);
                if (new UploadFileApi().uploadFileSync(file) == UploadFileApi.CODE_SUCCESS) {
                    file.delete();
                }
            } catch (Throwable e) {
                ApmLog.e(TAG, "crash upload failed: " + e);
            } finally {
                done.countDown();
            }
        });
        try {
            done.await(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ignored) {
        }
    }
}
