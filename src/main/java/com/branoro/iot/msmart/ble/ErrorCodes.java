package com.branoro.iot.msmart.ble;

/**
 * errorCodeB and errorCodeF both hold 1004, so that number alone does not tell them apart.
 */
public final class ErrorCodes {
    public static int errorCodeA = 1000;
    public static int errorCodeB = 1004;
    public static int errorCodeC = 1001;
    public static int errorCodeD = 1002;
    public static int errorCodeE = 1003;
    public static int errorCodeF = 1004;
    public static int errorCodeG = 1005;
    public static int errorCodeH = 1006;
}
