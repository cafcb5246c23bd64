/*
 * Names the four download states and turns a stored ordinal back into one.
 */
package com.branoro.course.model;

public enum DownloadStateType {
    START,
    DOWNLOADING,
    PAUSE,
    DONE;
    
    DownloadStateType() {
    }
    
    public static DownloadStateType getType(int ordinal) {
        // For example, 1 gives DOWNLOADING; an ordinal outside 0 to 3 throws.
        return DownloadStateType.values()[ordinal];
    }
}
