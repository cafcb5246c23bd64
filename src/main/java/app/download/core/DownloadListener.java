package app.download.core;

/** What one file download reports, in bytes; the callbacks come on the downloader's thread. */
public abstract class DownloadListener {
    public abstract void started(DownloadTask task, long progress, long total);

    public abstract void progress(DownloadTask task, long progress, long total);

    public abstract void retry(DownloadTask task, long progress, long total);

    public abstract void completed(DownloadTask task);

    public abstract void error(DownloadTask task, Throwable e);

    public abstract void warn(DownloadTask task);
}
