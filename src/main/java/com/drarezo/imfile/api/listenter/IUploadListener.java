package com.drarezo.imfile.api.listenter;

import com.drarezo.imfile.api.model.IMFileTask;
import com.drarezo.imfile.api.request.IMFileRequest;

/** Progress of an upload; tag is the request's tag as text. */
public abstract class IUploadListener {
    public abstract void onStart(String tag, IMFileRequest request);

    public abstract void onProcess(String tag, IMFileRequest request, long current, long total);

    public abstract void onCancel(String tag, IMFileRequest request);

    public abstract void onError(String tag, IMFileRequest request, Throwable throwable);

    public abstract void onSuccess(String tag, IMFileRequest request, IMFileTask task);
}
