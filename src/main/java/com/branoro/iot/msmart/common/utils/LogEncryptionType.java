package com.branoro.iot.msmart.common.utils;

/**
 * How the SDK's log is written: plainly through android.util.Log or a LogAdapter (NONE), or
 * through Mars xlog with a public key (XLOG).
 */
public enum LogEncryptionType {
    NONE, XLOG
}
