/*
 * Adapts download callbacks into one end-of-task signal: start and progress are ignored, while
 * cancel, error and success each call onTerminate, so subclasses only react when the task stops.
 */
package com.drarezo.imfile.api.listenter;

import com.drarezo.imfile.api.model.IMFileTask;
import com.drarezo.imfile.api.request.IMFileRequest;

public abstract class DownloadTerminateListener extends IDownloadListener{
    /**
     * Runs on each cancel, error or success callback, with no way to tell which one occurred.
     */
    public  abstract void onTerminate(); //任务终止

    @Override
    public void onStart(String tag, IMFileRequest request) {

    }

    @Override
    public void onProcess(String tag, IMFileRequest request, long current, long total) {

    }

    @Override
    public void onCancel(String tag, IMFileRequest request) {
        onTerminate();
    }

    @Override
    public void onError(String tag, IMFileRequest request, Throwable throwable) {
        onTerminate();
    }

    @Override
    public void onSuccess(String tag, IMFileRequest request, IMFileTask task) {
        onTerminate();
    }
}
