/*
 * Drives the heartbeat cycle on the Handler that HeartbeatSender creates, turning four message
 * codes into actions and reading or changing the sender's running flag through its static
 * accessors. MSG_SEND_HEARTBEAT sends a packet only while idle. MSG_START_HEARTBEAT switches to
 * running and queues packets. MSG_SEND_DATA sends while running and may arm MSG_TIMEOUT, which
 * reports to the listener and returns to idle.
 */
package com.branoro.iot.msmart.channel;

import android.os.Handler;
import android.os.Message;

public final class HeartbeatCallback implements Handler.Callback {
    public HeartbeatSender sender;

    public HeartbeatCallback(HeartbeatSender sender) {
        this.sender = sender;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        // A disconnected socket or missing handler swallows the message without scheduling
        // anything, so the cycle stops here.
        if (!HeartbeatSender.getSocket(sender).isConnected() || HeartbeatSender.getHandler(sender) == null) {
            return true;
        }

        switch (msg.what) {
            case HeartbeatSender.MSG_SEND_HEARTBEAT:
                if (!HeartbeatSender.isRunning(sender)) {
                    sender.sendHeartbeat();
                }
                break;

            case HeartbeatSender.MSG_SEND_DATA:
                if (HeartbeatSender.isRunning(sender)) {
                    HeartbeatSender.dispatchBytes(sender, HeartbeatSender.buildPacketOf(sender));

                    if (msg.arg1 == 1) {
                        HeartbeatSender.getHandler(sender).sendEmptyMessageDelayed(HeartbeatSender.MSG_TIMEOUT, 4000L);
                    }
                }
                break;

            case HeartbeatSender.MSG_START_HEARTBEAT:
                if (!HeartbeatSender.isRunning(sender)) {
                    HeartbeatSender.setRunning(sender, true);
                    HeartbeatSender.getHandler(sender).sendEmptyMessage(HeartbeatSender.MSG_SEND_DATA);
                    HeartbeatSender.getHandler(sender).sendEmptyMessageDelayed(HeartbeatSender.MSG_SEND_DATA, 1000L);

                    // Only this third send carries arg1 == 1, so the timeout is armed once:
                    // packets go out at 0 s, 1 s and 6 s, and MSG_TIMEOUT fires at 10 s unless
                    // removed first.
                    Message timeoutMsg = HeartbeatSender.getHandler(sender).obtainMessage(HeartbeatSender.MSG_SEND_DATA, 1, 0);
                    HeartbeatSender.getHandler(sender).sendMessageDelayed(timeoutMsg, 6000L);
                }

                break;

            case HeartbeatSender.MSG_TIMEOUT:
                if (HeartbeatSender.getListener(sender) != null && HeartbeatSender.isRunning(sender)) {
                    HeartbeatSender.getListener(sender).onTimeout();
                    HeartbeatSender.setRunning(sender, false);
                }
        }

        return true;
    }
}
