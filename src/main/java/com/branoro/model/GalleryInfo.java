package com.branoro.model;

import java.io.Serializable;

/** A picture of the device's gallery: its file path, its size in bytes and whether it is selected. */
public class GalleryInfo implements Serializable {
    private String data;
    private long size;
    private boolean check;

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

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
