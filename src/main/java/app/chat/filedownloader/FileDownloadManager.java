package app.chat.filedownloader;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;

import app.download.core.DownloadListener;
import app.download.core.DownloadTask;
import app.filedownloader.FileDownloaderManager;

/** Downloads of the chat's files (documents opened from a link), on the app's file downloader. */
public final class FileDownloadManager {
    private static final FileDownloadManager INSTANCE = new FileDownloadManager();

    private FileDownloadManager() {
    }

    public static FileDownloadManager getInstance() {
        return INSTANCE;
    }

    /** A download of url into path, reporting to listener; it runs once started. */
    public DownloadTask createTask(String url, String path, DownloadListener listener) {
        DownloadTask[] holder = new DownloadTask[1];
        BaseDownloadTask task = FileDownloaderManager.getInstance().createTask(url, path, new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask t, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void started(BaseDownloadTask t) {
                listener.started(holder[0], t.getLargeFileSoFarBytes(), t.getLargeFileTotalBytes());
            }

            @Override
            protected void progress(BaseDownloadTask t, int soFarBytes, int totalBytes) {
                listener.progress(holder[0], t.getLargeFileSoFarBytes(), t.getLargeFileTotalBytes());
            }

            @Override
            protected void retry(BaseDownloadTask t, Throwable ex, int retryingTimes, int soFarBytes) {
                listener.retry(holder[0], t.getLargeFileSoFarBytes(), t.getLargeFileTotalBytes());
            }

            @Override
            protected void completed(BaseDownloadTask t) {
                listener.completed(holder[0]);
            }

            @Override
            protected void paused(BaseDownloadTask t, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void error(BaseDownloadTask t, Throwable e) {
                listener.error(holder[0], e);
            }

            @Override
            protected void warn(BaseDownloadTask t) {
                listener.warn(holder[0]);
            }
        });
        holder[0] = new DownloadTask(task);
        return holder[0];
    }
}
