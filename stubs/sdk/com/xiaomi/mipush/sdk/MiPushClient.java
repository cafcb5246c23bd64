// Stand-in for the Xiaomi MiPush SDK (not served by a registry). Accounts are kept in memory; no
// MiPush server is reachable, so deliver plays the push service's side: it broadcasts a message to
// the app's receiver (the one the manifest names for MiPush's action), as the service does.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

public final class MiPushClient {
    private static final Set<String> ACCOUNTS = new HashSet<>();

    private MiPushClient() {
    }

    public static void setUserAccount(Context context, String account, String category) {
        ACCOUNTS.add(account);
    }

    public static Set<String> getAllUserAccount(Context context) {
        return new HashSet<>(ACCOUNTS);
    }

    /** A pass-through message (clicked false) or the click on a shown notification (clicked true). */
    public static void deliver(Context context, MiPushMessage message, boolean clicked) {
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, message)
                .putExtra(PushMessageReceiver.EXTRA_CLICKED, clicked));
    }
}
