// Stand-in for the Tencent TBS document reader SDK, which no registry serves: its log set-up; the
// reader logs nothing here.
package com.tencent.tbs.logger;

import android.content.Context;

public class TBSLogger {
    public static void initialize(Context context, String dir, long maxAge, long maxSize, boolean debug) {
    }
}
