/*
 * Exposes a fixed version number, 3, and an initially empty shared int array.
 */
package com.branoro.web.sncode.decoder;

public class GlobalSettings {

    public static int getVersion() {
        return 3;
    }

    public static int[] intValues = {};
}
