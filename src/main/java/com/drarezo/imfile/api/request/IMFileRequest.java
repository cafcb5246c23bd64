package com.drarezo.imfile.api.request;

/** One upload or download: what it moves, for which feature, and the caller's tag (often the message). */
public class IMFileRequest {
    private final From from;
    private final String path;
    private final Object tag;
    private String bucketId;
    private String fileName;

    public IMFileRequest(From from, String path, Object tag) {
        this.from = from;
        this.path = path;
        this.tag = tag;
    }

    public From getFrom() { return from; }
    /** Local path of an upload, file key of a download. */
    public String getPath() { return path; }
    public Object getTag() { return tag; }
    public String getBucketId() { return bucketId; }
    public void setBucketId(String bucketId) { this.bucketId = bucketId; }
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
}
