/*
 * Static values for the BLE layer: a final string that getFixedValue returns, two groups of byte
 * values and twelve GATT UUID strings. Apart from fixedValue, every field is public, static and
 * not final, so an assignment anywhere changes the value for every reader in the process.
 */
package com.branoro.iot.msmart.ble;

public final class BleConstants {

    public static final String fixedValue = "gck0y5tTttyDfUZittKtwMqZtsKtTYtytu1tPcTvfXC=";

    public static byte byteA = 105;
    public static byte byteB = 103;
    public static byte byteC = 5;
    public static byte byteD = 13;
    public static byte byteE = 7;
    public static byte byteF = 11;
    public static byte byteG = 16;
    public static byte byteH = 14;
    public static byte byteI = -91;

    /**
     * Each UUID is a 16-bit value placed in the Bluetooth base UUID
     * 0000xxxx-0000-1000-8000-00805F9B34FB, in four sets whose members end in 0, 1 and 2.
     */
    public static String uuidFF70 = "0000FF70-0000-1000-8000-00805F9B34FB";
    public static String uuidFF71 = "0000FF71-0000-1000-8000-00805F9B34FB";
    public static String uuidFF72 = "0000FF72-0000-1000-8000-00805F9B34FB";
    public static String uuidFF80 = "0000FF80-0000-1000-8000-00805F9B34FB";
    public static String uuidFF81 = "0000FF81-0000-1000-8000-00805F9B34FB";
    public static String uuidFF82 = "0000FF82-0000-1000-8000-00805F9B34FB";
    public static String uuidFF90 = "0000FF90-0000-1000-8000-00805F9B34FB";
    public static String uuidFF91 = "0000FF91-0000-1000-8000-00805F9B34FB";
    public static String uuidFF92 = "0000FF92-0000-1000-8000-00805F9B34FB";
    public static String uuidFFC0 = "0000FFC0-0000-1000-8000-00805F9B34FB";
    public static String uuidFFC1 = "0000FFC1-0000-1000-8000-00805F9B34FB";
    public static String uuidFFC2 = "0000FFC2-0000-1000-8000-00805F9B34FB";

    /**
     * Java bytes are signed, so a value written negative here holds the bit pattern of an unsigned
     * byte above 127; for example, -86 is 0xAA.
     */
    public static byte byteN = -86;
    public static byte byteO = 85;
    public static byte byteP = 1;
    public static byte byteQ = 2;
    public static byte byteR = 3;
    public static byte byteS = 4;
    public static byte byteT = 9;
    public static byte byteU = 64;
    public static byte byteV = 102;
    public static byte byteW = 104;
    public static byte byteX = 99;
    public static byte byteY = 32;
    public static byte byteZ = 7;

    public static String getFixedValue() {
        return fixedValue;
    }
}
