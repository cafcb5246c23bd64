package com.branoro.events;

/**
 * The app's theme changed; the main screen is built again.
 */
public class RefreshThemeEventMc {
}
