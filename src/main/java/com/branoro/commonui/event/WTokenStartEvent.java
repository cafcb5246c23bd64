package com.branoro.commonui.event;

/**
 * Asks for the finance web token; a WTokenEvent answers it.
 */
public class WTokenStartEvent {
}
