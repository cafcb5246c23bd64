// Stand-in for the OPPO (HeyTap) push SDK (not served by a registry): the app's message service.
// The push service starts it with a pass-through message ("message") or an app message ("app");
// onStartCommand hands it to processMessage.
package com.heytap.mcssdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.heytap.mcssdk.mode.AppMessage;
import com.heytap.mcssdk.mode.SptDataMessage;

public class PushService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("message")) {
            processMessage(this, (SptDataMessage) intent.getSerializableExtra("message"));
        } else if (intent != null && intent.hasExtra("app")) {
            processMessage(this, (AppMessage) intent.getSerializableExtra("app"));
        }
        return START_NOT_STICKY;
    }

    public void processMessage(Context context, SptDataMessage message) {
    }

    public void processMessage(Context context, AppMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
