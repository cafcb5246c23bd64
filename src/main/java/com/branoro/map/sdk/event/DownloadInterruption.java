package com.branoro.map.sdk.event;

/**
 * A running download was interrupted; screens waiting on it drop their progress dialog.
 */
public class DownloadInterruption {
}
