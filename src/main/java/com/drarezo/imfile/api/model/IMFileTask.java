package com.drarezo.imfile.api.model;

/** A finished transfer: the file's key on the server, its bucket, local path, name and size. */
public class IMFileTask {
    private String taskId;
    private String fileKey;
    private String bucketId;
    private String filePath;
    private String fileName;
    private long size;

    public IMFileTask(String taskId, String fileKey, String bucketId, String filePath, String fileName, long size) {
        this.taskId = taskId;
        this.fileKey = fileKey;
        this.bucketId = bucketId;
        this.filePath = filePath;
        this.fileName = fileName;
        this.size = size;
    }

    public String getTaskId() { return taskId; }
    public String getFileKey() { return fileKey; }
    public String getBucketId() { return bucketId; }
    public String getFilePath() { return filePath; }
    public String getFileName() { return fileName; }
    public long getSize() { return size; }

    /** Share of the transfer done so far, 0..1 (1 once finished). */
    private float process;
    public float getProcess() { return process; }
    public void setProcess(float process) { this.process = process; }
}
