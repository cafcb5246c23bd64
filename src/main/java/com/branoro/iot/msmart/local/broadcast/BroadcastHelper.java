/*
 * Declares an empty final class in the broadcast package; it has no fields or methods.
 */
package com.branoro.iot.msmart.local.broadcast;

public final class BroadcastHelper {
}
