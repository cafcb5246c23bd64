package com.drarezo.muc.api.error;

import com.drarezo.http.error.McHttpException;

public class MucAuthException extends McHttpException {
    /**
     * Instantiates a new Muc auth exception.
     *
     * @param errorCode  the error code
     * @param msg        the msg
     */
    public MucAuthException(int errorCode, String msg) {
        super(errorCode, msg);
    }

    public MucAuthException(McHttpException e) {
        super(e.getErrorCode(), e.getMessage());
    }
}
