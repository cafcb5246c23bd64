package com.branoro.commonui.event;

/**
 * Base type of the events BaseActivity receives through EventBus.
 */
public class BaseEvent {
}
