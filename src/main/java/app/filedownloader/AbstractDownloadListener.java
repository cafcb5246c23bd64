package app.filedownloader;

import androidx.annotation.CallSuper;

import com.drarezo.filedownloader.http.Md5Interceptor;

import h.e0.a.a_2;
import h.e0.a.l_2;

public abstract class AbstractDownloadListener extends l_2 {
    /**
     * Minus one means the real total size is not yet known.
     */
    public long realTotalBytes = -1;

    @Override
    public void pending(a_2 task, int soFarBytes, int totalBytes) {

    }

    @Override
    public void progress(a_2 task, int soFarBytes, int totalBytes) {

    }

    @Override
    public void error(a_2 task, Throwable e) {

    }

    @Override
    public void paused(a_2 task, int soFarBytes, int totalBytes) {

    }

    /**
     * Subclasses must call super so the URL's stored MD5 entry is removed once the download
     * completes.
     */
    @CallSuper
    @Override
    public void completed(a_2 task) {
        Md5Interceptor.removeMd5(task.getUrl());
    }

    /**
     * Zero or minus one totals mean the size is unknown, and soFar above total cannot be trusted;
     * for example 120 of 100 bytes returns true.
     */
    public boolean isInvalidBytes(int soFarBytes, int totalBytes) {
        return totalBytes == 0 || totalBytes == -1 || soFarBytes > totalBytes;
    }

    @Override
    public void warn(a_2 task) {

    }
}
