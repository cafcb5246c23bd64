package com.drarezo.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/** Intents for system actions. */
public final class IntentUtils {
    private IntentUtils() {
    }

    /**
     * The installer's intent for an APK file, shared through the FileProvider of the given authority.
     */
    public static Intent getInstallAppIntent(Context context, File file, String authority) {
        Uri uri = FileProvider.getUriForFile(context, authority, file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
