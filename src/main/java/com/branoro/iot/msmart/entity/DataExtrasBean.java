/*
 * Pairs a raw byte payload with an arbitrary extras object. Both fields are public and also
 * reachable through plain getters and setters, and the setters store the given references without
 * checks.
 */
package com.branoro.iot.msmart.entity;

public class DataExtrasBean {
    public Object extras;
    public byte[] data;

    public DataExtrasBean() {
    }

    public DataExtrasBean(byte[] data, Object extras) {
        this.data = data;
        this.extras = extras;
    }

    public byte[] getData() {
        return data;
    }

    public Object getExtras() {
        return extras;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setExtras(Object extras) {
        this.extras = extras;
    }
}
