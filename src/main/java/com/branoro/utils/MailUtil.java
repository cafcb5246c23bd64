/*
 * Starts the mail compose screen through an implicit intent whose action is the app's package name
 * plus a fixed suffix, and shows a toast when that launch throws. resetMail and both sendMail
 * overloads follow the same path: build the action from getAddMailActivityName(), add extras, call
 * startActivity, and fall back to showMailSdkMissing on any exception. The remaining annotated
 * methods have empty bodies or return fixed values in this class, so getUnreadCount yields 0 and
 * getMailList yields null.
 */
package com.branoro.utils;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONArray;
import com.drarezo.base.annotation.McAspect;
import com.drarezo.log.MLog;
import com.drarezo.util.ToastUtils;
import com.branoro.mailnotify.info.MailNotifyInfo;

import app.display.CardProvider;

import io.reactivex.functions.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MailUtil {

    /**
     * Suffix appended to the package name to form the intent action used by every launch method
     * below.
     */
    public static final String addMailActivity = ".AddMailActivity";
    public static final String accountValidateActivity = ".AccountValidateActivity";

    /**
     * Shown from each launch method's catch block, for example when no activity handles the built
     * action and startActivity throws ActivityNotFoundException.
     */
    public static void showMailSdkMissing(Context context){
        ToastUtils.showShort(context,"Can out find mail sdk");
    }

    /**
     * Callback passed to sync(); one method reports success and the other failure.
     */
    public interface MailSyncListener {
        void onSuccess();

        void onFail();
    }

    @NotNull
    public static Integer getUnreadCount() {
        // Fixed value here, so callers relying on the @NotNull contract get 0 rather than null.
        return 0;
    }

    @McAspect
    public static void showMailUnreadCount(@NonNull CardProvider card, @NonNull Consumer<Integer> consumer) {}

    @McAspect
    public static void sync(@NotNull MailSyncListener mailSyncListener) {}

    @McAspect
    public static void clear() {}

    @McAspect
    @Nullable
    public static JSONArray getMailList(int page) {return null;}

    @McAspect
    public static void openMail(Context context) {

    }

    @McAspect
    public static void detail(@Nullable Context context, @Nullable String userId, @Nullable String subject, @Nullable String appMsgId) {
    }

    @McAspect
    public static void init(Context context) {
    }

    public static void resetMail(Context context) {
        try {
            // For a package "com.example" the action becomes "com.example.AddMailActivity"; the
            // Intent(String) constructor treats it as an action, not a class name.
            Intent intent = new Intent(context.getPackageName() + MailUtil.getAddMailActivityName());
            intent.putExtra("resetConfig", true);
            context.startActivity(intent);
        } catch (Exception ex) {
            showMailSdkMissing(context);
        }
    }

    /**
     * Addresses the mail with a display name under "personal" and the address under "account"; the
     * one-argument overload uses the "addresses" key instead.
     */
    public static void sendMail(Context context, String personal,String email) {
        try {
            Intent mailIntent = new Intent(context.getPackageName() + MailUtil.getAddMailActivityName());
            mailIntent.putExtra("personal", personal);
            mailIntent.putExtra("account", email);
            mailIntent.putExtra("toSend", true);
            context.startActivity(mailIntent);
        }catch (Exception e){
            // Unlike resetMail, both send paths log the exception before showing the toast.
            MLog.e(e);
            showMailSdkMissing(context);
        }
    }

    public static void sendMail(Context context, String email) {
        try {
            Intent mailIntent = new Intent(context.getPackageName() + MailUtil.getAddMailActivityName());
            mailIntent.putExtra("addresses", email);
            mailIntent.putExtra("toSend", true);
            context.startActivity(mailIntent);
        }catch (Exception e){
            MLog.e(e);
            showMailSdkMissing(context);
        }
    }

    @McAspect
    public static void openMailFromSN(Context context, MailNotifyInfo mailNotifyInfo) {
    }

    @McAspect
    public static String getAddMailActivityName(){
        // Returns the constant, so all three launch methods build the same action.
        return addMailActivity;
    }
}
