package com.drarezo.imfile.api;

import com.drarezo.imfile.api.model.IMFileTask;
import com.drarezo.imfile.api.request.IMFileRequest;

/** A step of a transfer, as emitted by ImFileManagerV5.DownloadBuilder.get(). */
public class IMFileEvent {
    public enum STATE {
        /** PRE: queued, before START. */
        PRE, START, PROCESS, DONE, ERROR, CANCEL
    }

    private final STATE state;
    private final IMFileRequest request;
    private final IMFileTask task;
    private final long current;
    private final long total;
    private final Throwable error;

    public IMFileEvent(STATE state, IMFileRequest request, IMFileTask task, long current, long total, Throwable error) {
        this.state = state;
        this.request = request;
        this.task = task;
        this.current = current;
        this.total = total;
        this.error = error;
    }

    public STATE getState() { return state; }
    public IMFileRequest getRequest() { return request; }
    public IMFileTask getTask() { return task; }
    public long getCurrent() { return current; }
    public long getTotal() { return total; }
    public Throwable getError() { return error; }
    public Throwable getThrowable() { return error; }
    public IMFileTask getImFileTask() { return task; }

    /** Local path of the downloaded file once DONE. */
    public String getFilePath() {
        return task == null ? null : task.getFilePath();
    }
}
