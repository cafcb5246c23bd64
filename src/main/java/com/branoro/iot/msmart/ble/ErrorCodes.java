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
    // The BLE device layer's other failures (errorCodeC: the module's public key was not had,
    // errorCodeD: the session key check failed, are the key failures).
    public static int KEY_EXCHANGE_FAILED = 1007;
    public static int MODULE_CERT_FAILED = 1008;
    public static int INIT_UUID_FAIL = 1009;
    public static int GATT_ERROR = 1010;
    public static int errorCodeMacEmpty = 1011;
    public static int errorCodeUnsupportedVersion = 1012;
}
