/*
 * Declares an empty final class with no members.
 */
package com.branoro.iot.msmart.devices;

public final class Placeholder {

}
