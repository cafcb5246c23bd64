/*
 * Write-result handler for the data channel. It reports to the caller's callback, removes the
 * finished head from the queue and sends the next request through BleDevice.sendNextWrite, which
 * encrypts it without flags. An error advances the queue the same way, so later data requests
 * still go out.
 */
package com.branoro.iot.msmart.devices;

import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.entity.MSErrorMessage;

import java.util.Queue;

public final class WriteQueueCallback implements MSCallback {

    public BleDevice device;
    public MSCallback callback;
    public Queue requests;
    public String serviceUuid;
    public String charUuid;
    public boolean isReliableWrite;

    public WriteQueueCallback(BleDevice device, MSCallback callback,
                              final Queue requests, final String serviceUuid, String charUuid, final boolean isReliableWrite) {
        this.device = device;
        this.callback = callback;
        this.requests = requests;
        this.serviceUuid = serviceUuid;
        this.charUuid = charUuid;
        this.isReliableWrite = isReliableWrite;
    }

    @Override
    public void onComplete() {
        // The caller's callback runs before the poll, so a sendData call from inside it is only
        // appended and is sent by the sendNextWrite call below.
        callback.onComplete();
        requests.poll();
        BleDevice.sendNextWrite(device, serviceUuid, charUuid, requests, isReliableWrite);
    }

    @Override
    public void onError(MSErrorMessage msErrorMessage) {
        callback.onError(msErrorMessage);
        requests.poll();
        BleDevice.sendNextWrite(device, serviceUuid, charUuid, requests, isReliableWrite);
    }
}
