package com.branoro.commonui.util;

import android.content.Intent;

import com.branoro.commonui.CommonApplication;
import com.branoro.utils.MailUtil;

/** Which optional modules this build of the app holds. */
public final class ClassUtil {
    private ClassUtil() {
    }

    /** The mail module is present when an activity of the app answers its add-mail action. */
    public static boolean isMailPresent() {
        CommonApplication app = CommonApplication.getAppContext();
        Intent intent = new Intent(app.getPackageName() + MailUtil.getAddMailActivityName());
        intent.setPackage(app.getPackageName());
        return !app.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
