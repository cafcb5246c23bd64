/*
 * Reports HarmonyOS when ohos.utils.system.SystemCapability can be loaded; any lookup failure
 * yields false.
 */
package com.branoro.agent.common.utils;

public class HarmonyOsUtils {
    public static boolean isHarmonyOs() {
        try {
            Class systemCapability = Class.forName("ohos.utils.system.SystemCapability");
            return (systemCapability != null);
        } catch (Exception e) {
            return false;
        }
    }
}
