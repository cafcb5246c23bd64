package com.drarezo.imfile.api.listenter;

import com.drarezo.imfile.api.model.IMFileTask;
import com.drarezo.imfile.api.request.IMFileRequest;

/**
 * Upload twin of the download adapter: cancel, error and success all funnel into onTerminate, and
 * start and progress do nothing.
 */
public abstract class UploadTerminateListener extends IUploadListener {

    public  abstract void onTerminate(); //任务终止
    @Override
    public void onStart(String s, IMFileRequest iMFileRequest) {

    }
    @Override
    public void onProcess(String s, IMFileRequest iMFileRequest, long l, long l1) {

    }
    @Override
    public void onCancel(String s, IMFileRequest iMFileRequest) {
        // Every end state reaches onTerminate, so subclasses need no per-outcome handling.
        onTerminate();
    }
    @Override
    public void onError(String s, IMFileRequest iMFileRequest, Throwable throwable) {
        onTerminate();
    }
    @Override
    public void onSuccess(String s, IMFileRequest iMFileRequest, IMFileTask iMFileTask) {
        onTerminate();
    }
}
