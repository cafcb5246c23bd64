/*
 * Gives FileDownloader listeners empty default callbacks, so subclasses override only the events
 * they need. It also clears the per-URL MD5 record once a download completes.
 */
package app.filedownloader;

import androidx.annotation.CallSuper;

import com.drarezo.filedownloader.http.Md5Interceptor;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;

public abstract class AbstractDownloadListener extends FileDownloadListener {
    /**
     * Starts at -1 and is not changed in this class; subclasses or callers may store a total size
     * here.
     */
    public long realTotalBytes = -1;

    @Override
    public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

    }

    @Override
    public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

    }

    @Override
    public void error(BaseDownloadTask task, Throwable e) {

    }

    @Override
    public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

    }

    /**
     * Subclasses that override this must call super, otherwise the MD5 entry for the task's URL is
     * never removed.
     */
    @CallSuper
    @Override
    public void completed(BaseDownloadTask task) {
        Md5Interceptor.removeMd5(task.getUrl());
    }

    /**
     * For example, (50, 100) is valid, while (0, 0), (10, -1) and (200, 100) are all invalid.
     */
    public boolean isInvalidBytes(int soFarBytes, int totalBytes) {
        return totalBytes == 0 || totalBytes == -1 || soFarBytes > totalBytes;
    }

    @Override
    public void warn(BaseDownloadTask task) {

    }
}
