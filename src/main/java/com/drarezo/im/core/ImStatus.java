/*
 * Holds the current connection status in a shared instance that starts at UNKNOWN and tells
 * ImConnect when it changes.
 */
package com.drarezo.im.core;

import com.drarezo.im.api.type.StatusCode;

public class ImStatus {
    public StatusCode statusCode = StatusCode.UNKNOWN;

    public static ImStatus instance;

    public static ImStatus getInstance() {
        if (instance == null) {
            instance = new ImStatus();
        }
        return instance;
    }

    public StatusCode getStatusCode(){
        return statusCode;
    }

    public boolean isUnknown() {
        return statusCode == StatusCode.UNKNOWN;
    }

    /**
     * Notifies ImConnect only when the status actually changes, so setting the same value again
     * does nothing.
     */
    public void setStatusCode(StatusCode statusCode){
        if(this.statusCode != statusCode){
            this.statusCode = statusCode;
            ImConnect.getInstance().onStatusChange(statusCode);
        }
    }
}
