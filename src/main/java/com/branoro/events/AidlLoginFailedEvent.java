package com.branoro.events;

/**
 * The login was lost; other processes bound over AIDL are told.
 */
public class AidlLoginFailedEvent {
}
