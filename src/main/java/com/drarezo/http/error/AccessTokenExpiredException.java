package com.drarezo.http.error;

/** The server refused the access token (an expire code): the caller should log in again and retry. */
public class AccessTokenExpiredException extends McHttpException {
    public AccessTokenExpiredException(int errorCode, String msg) {
        super(errorCode, msg);
    }
}
