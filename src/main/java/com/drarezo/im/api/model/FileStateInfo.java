package com.drarezo.im.api.model;

/** Where a file transfer stands: its task, local file, type and progress. */
public class FileStateInfo {
    public enum TRANS_STATE {
        WAITING, TRANSFERRING, PAUSE, DONE, FAILED
    }

    private String taskId;
    private String filePath;
    private int fileType;
    private float process;
    private TRANS_STATE transState = TRANS_STATE.WAITING;

    public FileStateInfo() {
    }

    public FileStateInfo(String taskId, String filePath, int fileType, float process, TRANS_STATE transState) {
        this.taskId = taskId;
        this.filePath = filePath;
        this.fileType = fileType;
        this.process = process;
        this.transState = transState;
    }

    public String getTaskId() { return taskId; }
    public void setTaskId(String taskId) { this.taskId = taskId; }
    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public int getFileType() { return fileType; }
    public void setFileType(int fileType) { this.fileType = fileType; }
    public float getProcess() { return process; }
    public void setProcess(float process) { this.process = process; }
    public TRANS_STATE getTransState() { return transState; }
    public void setTransState(TRANS_STATE transState) { this.transState = transState; }
}
