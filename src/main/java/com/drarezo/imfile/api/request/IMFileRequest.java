package com.drarezo.imfile.api.request;

/** One upload or download: what it moves, for which feature, and the caller's tag (often the message). */
public class IMFileRequest {
    private final From from;
    private final String path;
    private final Object tag;
    private String bucketId;
    private String fileName;
    private String id;

    public IMFileRequest(From from, String path, Object tag) {
        this.from = from;
        this.path = path;
        this.tag = tag;
    }

    public From getFrom() { return from; }
    /** Local path of an upload, file key of a download. */
    public String getPath() { return path; }
    public Object getTag() { return tag; }
    /** Local path of the file an upload sends (the same as getPath for an upload). */
    public String getFilePath() { return path; }
    /** The file key the server gave the upload, once it is done. */
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getBucketId() { return bucketId; }
    public void setBucketId(String bucketId) { this.bucketId = bucketId; }
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
}
