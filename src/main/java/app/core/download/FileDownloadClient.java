package app.core.download;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;

import app.update.task.DownloadListener;
import app.update.task.DownloadTask;

/** Downloads files through the app's file downloader (liulishuo FileDownloader). */
public final class FileDownloadClient {
    private static volatile FileDownloadClient instance;

    private FileDownloadClient() {
    }

    public static FileDownloadClient getInstance() {
        if (instance == null) {
            synchronized (FileDownloadClient.class) {
                if (instance == null) {
                    instance = new FileDownloadClient();
                }
            }
        }
        return instance;
    }

    /** A task that downloads url to path and reports to listener; it runs once started. */
    public DownloadTask createTask(String url, String path, DownloadListener listener) {
        BaseDownloadTask base = FileDownloader.getImpl().create(url).setPath(path);
        DownloadTask task = new DownloadTask(base);
        base.setListener(new FileDownloadLargeFileListener() {
            @Override
            protected void pending(BaseDownloadTask t, long soFarBytes, long totalBytes) {
                listener.pending(task, soFarBytes, totalBytes);
            }

            @Override
            protected void progress(BaseDownloadTask t, long soFarBytes, long totalBytes) {
                listener.progress(task, soFarBytes, totalBytes);
            }

            @Override
            protected void paused(BaseDownloadTask t, long soFarBytes, long totalBytes) {
                listener.paused(task, soFarBytes, totalBytes);
            }

            @Override
            protected void completed(BaseDownloadTask t) {
                listener.completed(task);
            }

            @Override
            protected void error(BaseDownloadTask t, Throwable e) {
                listener.error(task, e);
            }

            @Override
            protected void warn(BaseDownloadTask t) {
                listener.warn(task);
            }
        });
        return task;
    }
}
