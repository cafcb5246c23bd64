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

    /** Audio/video calls need the NetEase Yunxin AV chat SDK; present when its manager class is in the app. */
    public static boolean isAvChatPresent() {
        try {
            Class.forName("com.netease.nimlib.sdk.avchat.AVChatManager");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
