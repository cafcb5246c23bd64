package com.drarezo.im.api.events;

import com.drarezo.im.api.model.FileStateInfo;
import com.drarezo.im.api.model.IMMessage;

/** A transfer moved on; FileStateInfo.getProcess() tells how far. */
public class FileTransProcessEvent extends FileEvent {
    public FileTransProcessEvent(IMMessage message, String taskId, FileStateInfo fileStateInfo) {
        setMessage(message);
        setTaskId(taskId);
        setFileStateInfo(fileStateInfo);
    }
}
