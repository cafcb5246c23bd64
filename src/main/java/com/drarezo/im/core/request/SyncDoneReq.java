package com.drarezo.im.core.request;

import com.drarezo.im.api.model.BaseInfo;

/** Tells the server the client is ready for offline messages newer than the cache timestamp. */
public class SyncDoneReq extends BaseInfo<SyncDoneReq.Data> {
    public static class Data {
        public long timestamp;

        public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
    }
}
