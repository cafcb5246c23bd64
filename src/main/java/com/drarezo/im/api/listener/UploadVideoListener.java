package com.drarezo.im.api.listener;

import com.drarezo.imfile.api.model.IMFileTask;
import com.drarezo.imfile.api.request.IMFileRequest;

/**
 * Progress of a video upload: first its cover image (isFirst true), then the video; onDone gets
 * both finished tasks.
 */
public interface UploadVideoListener {
    void onStart(boolean isFirst, String tag, IMFileRequest request);

    void onProcess(boolean isFirst, String tag, IMFileRequest request, long current, long total);

    void onCancel(boolean isFirst, String tag, IMFileRequest request);

    void onError(boolean isFirst, String tag, IMFileRequest request, Throwable error);

    void onSuccess(boolean isFirst, String tag, IMFileRequest request, IMFileTask task);

    void onDone(IMFileRequest request, IMFileTask firstTask, IMFileTask secondTask);
}
