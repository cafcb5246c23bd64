package com.branoro.map.sdk.rest;

/** Retrofit service of the platform's system settings; its calls come in with the screens that use them. */
public interface SysRestClient {
}
