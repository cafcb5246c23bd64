/*
 * Write-result handler for the command, push and status channels. It reports to the caller's
 * callback, removes the finished head request and sends the next one through
 * BleDevice.sendNextQueued, which re-encrypts with encryptPacket. An error advances the queue the
 * same way, so a failed request does not block those behind it.
 */
package com.branoro.iot.msmart.devices;

import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.entity.MSErrorMessage;

import java.util.Queue;

public final class NotifyQueueCallback implements MSCallback {

    public BleDevice device;
    public MSCallback callback;
    public Queue requests;
    public String serviceUuid;
    public String charUuid;
    public boolean isReliableWrite;

    public NotifyQueueCallback(BleDevice device, MSCallback callback,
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
        // The caller's callback runs before the poll, so a send made from inside it sees a
        // non-empty queue and is only appended, to be sent by the sendNextQueued call below.
        callback.onComplete();
        requests.poll();
        BleDevice.sendNextQueued(device, serviceUuid, charUuid, requests, isReliableWrite);
    }

    @Override
    public void onError(MSErrorMessage msErrorMessage) {
        callback.onError(msErrorMessage);
        requests.poll();
        BleDevice.sendNextQueued(device, serviceUuid, charUuid, requests, isReliableWrite);

    }
}
