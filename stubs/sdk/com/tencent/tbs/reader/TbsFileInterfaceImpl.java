// Stand-in for the Tencent TBS document reader SDK, which no registry serves: engine set-up and the
// file types it opens (none, since the engine is never present; see ReaderEngine).
package com.tencent.tbs.reader;

import android.content.Context;

public class TbsFileInterfaceImpl {
    public static final int FILE_READER_WINDOW_TYPE_VIEW = 0;
    private static String providerName;

    public static void initEngine(Context context) {
    }

    public static void setProviderSetting(String provider) {
        providerName = provider;
    }

    public static boolean canOpenFile(String ext) {
        return false;
    }
}
