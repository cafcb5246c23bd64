package com.drarezo.imfile.api;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/** Options of the file SDK: where downloads go and on which scheduler listeners are called. */
public class IMFileOption {
    public String downloadDir;

    /** Voice recordings are kept beside the downloads. */
    public String getAudioRecordDir() {
        return downloadDir == null ? null : new java.io.File(downloadDir, "audio").getPath();
    }

    public Scheduler getListenerScheduler() {
        return Schedulers.io();
    }
}
