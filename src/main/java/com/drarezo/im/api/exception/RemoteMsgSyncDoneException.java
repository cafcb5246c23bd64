package com.drarezo.im.api.exception;

public class RemoteMsgSyncDoneException extends Exception {
    public RemoteMsgSyncDoneException(String message) {
        super(message);
    }

    public RemoteMsgSyncDoneException(String message, Throwable cause) {
        super(message, cause);
    }
}
