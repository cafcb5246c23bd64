package com.branoro.map.sdk.rest;

import com.drarezo.http.error.AccessTokenExpiredException;

/** A call MapSDK.compact runs again after logging in anew when the access token had expired. */
public interface ExecuteCallBack {
    void doExecute() throws AccessTokenExpiredException;
}
