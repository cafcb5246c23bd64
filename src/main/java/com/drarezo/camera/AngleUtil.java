/*
 * Maps an x and y value to a rotation of 0, 90, 180 or 270 degrees; only the axis with larger
 * magnitude decides, ties go to y, and readings within ±4 (x) or ±7 (y) give 0.
 */
package com.drarezo.camera;

/**
 * 角度换算
 */

public class AngleUtil {
    public static int computeRotation(float xValue, float yValue) {
        if (Math.abs(xValue) > Math.abs(yValue)) {
            if (xValue > 4) {
                return 270;
            } else if (xValue < -4) {
                return 90;
            } else {
                return 0;
            }
        } else {
            if (yValue > 7) {
                return 0;
            } else if (yValue < -7) {
                return 180;
            } else {
                return 0;
            }
        }
    }
}
