package app.download.core;

import com.liulishuo.filedownloader.BaseDownloadTask;

/** One file download: its URL, the file it writes, and start/pause. */
public class DownloadTask {
    private final BaseDownloadTask task;

    public DownloadTask(BaseDownloadTask task) {
        this.task = task;
    }

    public String getUrl() {
        return task.getUrl();
    }

    public String getTargetPath() {
        return task.getTargetFilePath();
    }

    /** Downloads again even when the target file is already there. */
    public DownloadTask setOverwrite(boolean overwrite) {
        task.setForceReDownload(overwrite);
        return this;
    }

    public int start() {
        return task.start();
    }

    public boolean pause() {
        return task.pause();
    }
}
