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
        if (!HeartbeatSender.getSocket(sender).isConnected() || HeartbeatSender.getHandler(sender) == null) {
            return true;
        }

        switch (msg.what) {
            case 0x1001:
                if (!HeartbeatSender.isRunning(sender)) {
                    sender.sendHeartbeat();
                }
                break;

            case 0x1002:
                if (HeartbeatSender.isRunning(sender)) {
                    HeartbeatSender.dispatchBytes(sender, HeartbeatSender.buildPacketOf(sender));

                    if (msg.arg1 == 1) {
                        HeartbeatSender.getHandler(sender).sendEmptyMessageDelayed(0x1004, 4000L);
                    }
                }
                break;

            case 0x1003:
                if (!HeartbeatSender.isRunning(sender)) {
                    HeartbeatSender.setRunning(sender, true);
                    HeartbeatSender.getHandler(sender).sendEmptyMessage(0x1002);
                    HeartbeatSender.getHandler(sender).sendEmptyMessageDelayed(0x1002, 1000L);

                    Message timeoutMsg = HeartbeatSender.getHandler(sender).obtainMessage(0x1002, 1, 0);
                    HeartbeatSender.getHandler(sender).sendMessageDelayed(timeoutMsg, 6000L);
                }

                break;

            case 0x1004:
                if (HeartbeatSender.getListener(sender) != null && HeartbeatSender.isRunning(sender)) {
                    HeartbeatSender.getListener(sender).onTimeout();
                    HeartbeatSender.setRunning(sender, false);
                }
        }

        return true;
    }
}
