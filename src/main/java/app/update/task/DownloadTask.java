package app.update.task;

import com.liulishuo.filedownloader.BaseDownloadTask;

/** One file download of the update: the downloader's task with its id, target path and file name. */
public class DownloadTask {
    public final BaseDownloadTask task;
    public int priority;

    public DownloadTask(BaseDownloadTask task) {
        this.task = task;
    }

    public int getId() {
        return task.getId();
    }

    public String getPath() {
        return task.getPath();
    }

    public String getFilename() {
        return task.getFilename();
    }

    public String getUrl() {
        return task.getUrl();
    }

    /** Kept with the task for the caller; the downloader itself starts tasks in the order of start(). */
    public DownloadTask setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public int start() {
        return task.start();
    }
}
