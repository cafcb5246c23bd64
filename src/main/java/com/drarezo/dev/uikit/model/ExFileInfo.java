package com.drarezo.dev.uikit.model;

/** The IM demo's extended file message: the file and the demo's own fields, sent as JSON. */
public class ExFileInfo {
    private String fileName;
    private String filePath;
    private long fileSize;
    private String textField;
    private String taskId;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setTextField(String textField) {
        this.textField = textField;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }
}
