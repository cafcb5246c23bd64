package com.branoro.events;

/**
 * The first data sync after login finished; its loading indicator goes away.
 */
public class HideSyncLoadingEvent {
}
