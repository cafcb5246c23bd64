package app.update.task;

/** What a download of the update reports, in bytes. */
public abstract class DownloadListener {
    public abstract void pending(DownloadTask task, long soFar, long total);

    public abstract void progress(DownloadTask task, long soFar, long total);

    public abstract void paused(DownloadTask task, long soFar, long total);

    public abstract void completed(DownloadTask task);

    public abstract void error(DownloadTask task, Throwable e);

    public abstract void warn(DownloadTask task);
}
