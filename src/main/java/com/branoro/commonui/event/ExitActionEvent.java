package com.branoro.commonui.event;

/**
 * Posted (sticky) to make every BaseActivity finish.
 */
public class ExitActionEvent extends BaseEvent {
}
