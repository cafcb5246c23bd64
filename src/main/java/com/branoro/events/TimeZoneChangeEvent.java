package com.branoro.events;

/** The device time zone changed; lists showing message times redraw them. */
public class TimeZoneChangeEvent {
}
