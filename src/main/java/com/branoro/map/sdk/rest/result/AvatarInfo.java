package com.branoro.map.sdk.rest.result;

/** Answer body of MapRestClient's call that returns AvatarInfo; its fields come in with the screens that read them. */
public class AvatarInfo {
}
