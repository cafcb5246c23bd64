package com.branoro.filepicker.model;

/** One file of the media store as the category lists show it. */
public class FileInfo {
    private int id;
    private String data;
    private long size;
    private long modified;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /** The file's path. */
    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /** Last change, in seconds since the epoch (the media store's DATE_MODIFIED). */
    public long getModified() {
        return modified;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }

    @Override
    public String toString() {
        return "FileInfo{id=" + id + ", data='" + data + "', size=" + size + ", modified=" + modified + '}';
    }
}
