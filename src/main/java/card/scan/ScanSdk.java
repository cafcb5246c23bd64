package card.scan;

import android.content.Context;

/**
 * Process-wide set-up of the card scanner (IdCardActivity calls init once per process): keeps the
 * application context the scanner works in.
 */
public class ScanSdk {
    private static final ScanSdk INSTANCE = new ScanSdk();
    public Context context;

    public static ScanSdk getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
