package com.branoro.glide;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.muc.api.MucSdk;
import com.branoro.glide.signature.AvatarSignature;
import com.branoro.model.OrganizationUser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class McUri {
    public static final String PARAM_TEAM_ID = "id";
    public static final String PARAM_LENGTH = "length";
    public static final String PARAM_USER_AVATAR_BG = "user_color";
    public static final String PARAM_GROUP_AVATAR_BG = "group_color";

    public static final String PARAM_DATA = "data";
    public static final String PARAM_EMP_ID = "empid";
    public static final String PARAM_UID = "uid";
    public static final String PARAM_DEPT_ID = "deptid";
    public static final String PARAM_APPKEY = "appkey";


    public static Uri toGetFileStateUri(@NonNull IMMessage imMessage){
        Uri.Builder builder = toImUri(imMessage);
        builder.appendQueryParameter("only_state", "1");
        return builder.build();
    }

    public static Uri toGetUserUri(@Nullable String empid, @NonNull String uid, @NonNull String appKey){
        Uri.Builder builder = Uri.parse("mc://user").buildUpon();
        if(!TextUtils.isEmpty(empid)) {
            builder.appendQueryParameter(PARAM_EMP_ID, empid);
        }
        if(!TextUtils.isEmpty(uid)) {
            builder.appendQueryParameter(PARAM_UID, uid);
        }
        if(!TextUtils.isEmpty(appKey)) {
            builder.appendQueryParameter(PARAM_APPKEY, appKey);
        }
        builder.appendQueryParameter(PARAM_DATA, "1");
        return builder.build();
    }


    /**
     * The member update time goes into the Uri, so the Uri changes whenever that time changes;
     * length is fixed at 2 and background_color at a constant string.
     */
    public static Uri.Builder toGroupUri(@NonNull TeamInfo team) {
        return Uri.parse("mc://group").buildUpon()
                .appendQueryParameter(PARAM_TEAM_ID, team.getTeam_id())
                .appendQueryParameter("timestamp", String.valueOf(team.getMember_updated_at()))
                .appendQueryParameter("headinfo", team.getHeadinfo())
                .appendQueryParameter(PARAM_LENGTH, String.valueOf(2))
                .appendQueryParameter("background_color", "0xFFDFE3E6")
                ;
    }

    public static Uri.Builder toImUri(@NonNull IMMessage message) {
        String type = "";
        // Image, non-trace image and rich text share the image path; any other subtype leaves type
        // empty.
        switch (message.getMessageSubType()) {
            case MESSAGE_CHAT_IMAGE:
            case MESSAGE_CHAT_NON_TRACE_IMAGE:
            case MESSAGE_CHAT_RICHTEXT:
                type = "image";
                break;
            case MESSAGE_CHAT_AUDIO:
                type = "audio";
                break;
            case MESSAGE_CHAT_VIDEO:
                type = "video";
                break;
            case MESSAGE_CHAT_FILE:
                type = "file";
                break;

        }
        String url;
        if (!TextUtils.isEmpty(type)) {
            url = "mc://message" +"/" + type + "?id=" + message.getId();
        } else {
            url = "mc://message";
        }
        return Uri.parse(url).buildUpon()
                .appendQueryParameter("mid", message.getMid());
    }

    public static Uri.Builder toImageFileKeyUri(int id, String fileKey) {
        try {
            // If encoding throws, the raw key is used. appendQueryParameter encodes the value
            // again, so getQueryParameter("file_key") on the result yields the URLEncoder form
            // rather than the raw key.
            fileKey = URLEncoder.encode(fileKey, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // ignore
        }
        return Uri.parse("mc://message" +"/" + "image")
                .buildUpon()
                .appendQueryParameter("id", String.valueOf(id))
                .appendQueryParameter("file_key", fileKey);
    }

    public static Uri.Builder toImageTaskIdUri(int id, String taskId) {
        Uri.Builder uri = Uri.parse("mc://message" +"/" + "image").buildUpon();
        uri.appendQueryParameter("id", String.valueOf(id));
        uri.appendQueryParameter("taskid", taskId);
        return uri;
    }

    /**
     * uid is always added, and appkey falls back to MucSdk.appKey() when the user has none, so
     * each Uri built here carries an appkey.
     */
    public static Uri.Builder toUserUri(@NonNull OrganizationUser user) {
        Uri.Builder builder = Uri.parse("mc://user").buildUpon();
        builder.appendQueryParameter(PARAM_UID, user.getUid());
        if(!TextUtils.isEmpty(user.getAppkey())) {
            builder.appendQueryParameter(PARAM_APPKEY, user.getAppkey());
        } else {
            builder.appendQueryParameter(PARAM_APPKEY, MucSdk.appKey());
        }
        return builder.appendQueryParameter(PARAM_LENGTH, String.valueOf(2));
    }

    /**
     * Builds the Uri of the message's sender from its sender id and app.
     */
    public static Uri.Builder toUserUri(@NonNull IMMessage message) {
        return toUserUri(message.getFId(), message.getfApp());
    }

    public static Uri.Builder toGroupUri(@NonNull String teamId) {
        return Uri.parse("mc://group").buildUpon()
                .appendQueryParameter(PARAM_TEAM_ID, teamId)
                .appendQueryParameter(PARAM_LENGTH, String.valueOf(2))
                .appendQueryParameter("background_color", "0xFFDFE3E6");
    }

    /**
     * Wraps the pair in a temporary OrganizationUser so the appkey fallback lives in one place.
     */
    public static Uri.Builder toUserUri(@NonNull String uid, @Nullable String appkey) {
        OrganizationUser user = new OrganizationUser();
        user.setUid(uid);
        user.setAppkey(appkey);
        return toUserUri(user);
    }

    public static void updateHeaderCache(@NonNull Context context, @NonNull String url) {
        // An empty url leaves the preferences untouched; otherwise the current time in
        // milliseconds is stored under the url key, replacing any earlier value.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        AvatarSignature.Companion.getAVATAR_PREFERENCES().putString(url, String.valueOf(System.currentTimeMillis()));
    }
}
