package com.branoro.iot.msmart.event;

/**
 * Registered with MSEventCenter; told of each SDK event (HTTP messages and the like).
 */
public interface MSEventListener {

    void onSDKEventNotify(MSEvent event);
}
