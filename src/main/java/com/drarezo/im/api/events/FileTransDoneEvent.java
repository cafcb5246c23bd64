package com.drarezo.im.api.events;

import com.drarezo.im.api.model.FileStateInfo;
import com.drarezo.im.api.model.IMMessage;

/** A transfer finished (FileStateInfo.TRANS_STATE.DONE) or stopped. */
public class FileTransDoneEvent extends FileEvent {
    public FileTransDoneEvent(IMMessage message, String taskId, FileStateInfo fileStateInfo) {
        setMessage(message);
        setTaskId(taskId);
        setFileStateInfo(fileStateInfo);
    }
}
