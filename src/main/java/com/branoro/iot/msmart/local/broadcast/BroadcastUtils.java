/*
 * Declares an empty final class with no fields or methods.
 */
package com.branoro.iot.msmart.local.broadcast;

public final class BroadcastUtils {
}
