/*
 * Declares an empty final class with no fields or methods.
 */
package com.branoro.iot.msmart.net;

public final class SocketUtils {
}
