package com.branoro.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

/**
 * Listens to the broadcasts of the hardware scanners built into PDA devices and passes each code on
 * as "com.branoro.scanner.receiver" with the extra "barcode", which the web screens forward to the
 * page (window.$scanCodeData).
 */
public class ScannerService extends Service {

    public static final String ACTION_SCAN_RESULT = "com.branoro.scanner.receiver";

    /** Scanner broadcast actions and the extra each one carries its code in. */
    private static final String[][] SCANNER_ACTIONS = {
            {"android.intent.ACTION_DECODE_DATA", "barcode_string"},
            {"com.android.server.scannerservice.broadcast", "scannerdata"},
            {"nlscan.action.SCANNER_RESULT", "SCAN_BARCODE1"},
            {"com.scanner.broadcast", "data"},
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            for (String[] action : SCANNER_ACTIONS) {
                if (TextUtils.equals(action[0], intent.getAction())) {
                    String barcode = intent.getStringExtra(action[1]);
                    if (!TextUtils.isEmpty(barcode)) {
                        Intent result = new Intent(ACTION_SCAN_RESULT);
                        result.setPackage(getPackageName());
                        result.putExtra("barcode", barcode.trim());
                        sendBroadcast(result);
                    }
                    return;
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        for (String[] action : SCANNER_ACTIONS) {
            filter.addAction(action[0]);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
