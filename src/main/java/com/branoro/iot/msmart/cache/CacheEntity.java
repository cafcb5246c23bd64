/*
 * Base class for cached rows; CacheDbHelper matches recordId against the Id column when it deletes
 * or updates a row.
 */
package com.branoro.iot.msmart.cache;

public abstract class CacheEntity {

    /**
     * id 序号
     */
    public String recordId;

    public final String getRecordId() {
        return recordId;
    }

    public final void setRecordId(String recordId) {
        this.recordId = recordId;
    }
}
