package com.branoro.iot.msmart.model;

import com.branoro.iot.msmart.MSCallback;

/**
 * A command queued for a BLE device: its payload, its frame flags and who is told of the result.
 */
public final class ConfigRequest {
    public byte flags;
    public byte[] payload;
    public MSCallback callback;
}
