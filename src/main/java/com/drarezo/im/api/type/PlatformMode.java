package com.drarezo.im.api.type;

public enum PlatformMode {
    MOBILE, DESKTOP, SERVER
}
