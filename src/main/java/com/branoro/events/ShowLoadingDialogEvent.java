package com.branoro.events;

/**
 * Asks the activity in front to show its loading dialog (McBaseActivity subscribes to it).
 */
public class ShowLoadingDialogEvent {
}
