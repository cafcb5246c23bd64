package com.branoro.map.sdk.model;

/** Answer body of MapRestClient's call that returns UserInfoData; its fields come in with the screens that read them. */
public class UserInfoData {
}
