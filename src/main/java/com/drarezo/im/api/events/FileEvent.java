package com.drarezo.im.api.events;

import com.drarezo.im.api.model.FileStateInfo;
import com.drarezo.im.api.model.IMMessage;

/** A file transfer of a message, as posted on the EventBus. */
public class FileEvent {
    private IMMessage message;
    private String taskId;
    private FileStateInfo fileStateInfo;

    public FileStateInfo getFileStateInfo() { return fileStateInfo; }
    public void setFileStateInfo(FileStateInfo fileStateInfo) { this.fileStateInfo = fileStateInfo; }

    public IMMessage getMessage() { return message; }
    public void setMessage(IMMessage message) { this.message = message; }
    public String getTaskId() { return taskId; }
    public void setTaskId(String taskId) { this.taskId = taskId; }
}
