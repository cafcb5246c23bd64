package com.branoro.events;

/** Posted when the organization data has been synchronised, so the screens showing it reload. */
public class HideSyncLoadingEvent {
}
