package com.branoro.map.sdk.event;

/**
 * The user has been logged out; screens that need a login close or go back to the login screen.
 */
public class LogoutEvent {
}
