package com.branoro.iot.msmart.config.data;

/**
 * Result of a configuration step that sets a device mode (CpfModelTask's step and result
 * callbacks). Those callbacks carry no fields of it.
 */
public class ConfigResult {
}
