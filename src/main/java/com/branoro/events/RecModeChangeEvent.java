package com.branoro.events;

/** The message-receiving mode (mute settings) changed; lists showing mute state refresh. */
public class RecModeChangeEvent {
}
