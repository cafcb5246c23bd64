// Stand-in for the OPPO (HeyTap) push SDK (not served by a registry): the service for the app's
// command results beside its messages (see PushService).
package com.heytap.mcssdk;

import android.content.Context;
import android.content.Intent;

import com.heytap.mcssdk.mode.CommandMessage;

public class AppPushService extends PushService {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("command")) {
            processMessage(this, (CommandMessage) intent.getSerializableExtra("command"));
            return START_NOT_STICKY;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public void processMessage(Context context, CommandMessage message) {
    }
}
