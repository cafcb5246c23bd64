/*
 * Loads a user's avatar for a URI with uid and appkey query parameters. The user record is fetched
 * from the organization service as a Future, and then its photo URL is downloaded over OkHttp.
 * When the URI has data=true, the stream is the user's JSON instead of an image. On failure a text
 * bitmap is made in the user's color, and this still works when no user record was obtained.
 */
package com.branoro.glide.model;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.google.gson.Gson;
import com.drarezo.log.MLog;
import com.drarezo.util.SizeUtils;
import com.branoro.core.impl.Organization;
import com.branoro.glide.FileCacheUtils;
import com.branoro.model.OrganizationUser;
import com.branoro.rest.OrgRequestHeaderBuilder;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;

import java.io.InputStream;
import java.util.concurrent.Future;

import org.apache.commons.io.IOUtils;

public class DefaultUserAvatarInterceptor implements AvatarInterceptor<OrganizationUser> {

    /**
     * Kept so that cleanup and onCancel can reach the download in progress.
     */
    public OkHttpStreamFetcher fetcher;

    @Override
    public void cleanup() {
        if (fetcher != null) {
            fetcher.cleanup();
        }
    }

    @NonNull
    @Override
    public Future<OrganizationUser> fetchDataSource(@NonNull Context context, @NonNull Uri uri) {
        String uid = uri.getQueryParameter("uid");
        String appkey = uri.getQueryParameter("appkey");
        if (TextUtils.isEmpty(uid)) {
            // This is thrown before a Future exists, so it reaches the caller instead of going
            // through onDataFetchFailed.
            throw new IllegalArgumentException("data source can not be null");
        }
        // The result of getUser is turned into a Future for the caller to wait on.
        return Organization.getInstance(context).getUser(OrgRequestHeaderBuilder.min(), uid, appkey, null).toFuture();
    }

    @Override
    public void onDataFetchSuccess(@NonNull Context context, @NonNull Uri uri, @NonNull OrganizationUser data) {

    }

    @Override
    public void onDataFetchFailed(@NonNull Context context, @NonNull Uri uri, @NonNull Throwable cause) {
        if (uri.getBooleanQueryParameter("data", false)) {
            // For data requests a failed lookup throws from here. For image requests the method
            // returns normally.
            throw new IllegalArgumentException("Fail to get user from organization");
        }
    }

    @NonNull
    @Override
    public InputStream fetchDataStream(@NonNull Priority priority, @NonNull Context context, @NonNull Uri uri, @NonNull OrganizationUser data, @NonNull Options options) throws Throwable {
        if (uri.getBooleanQueryParameter("data", false)) {
            // The whole user object is serialized with Gson, and no download happens in this mode.
            return IOUtils.toInputStream(new Gson().toJson(data));
        }
        if (TextUtils.isEmpty(data.getPhoto())) {
            // An empty photo is only logged. The request is still built from that value, so any
            // exception that results goes to the caller.
            MLog.e("User photo can not be null");
        }
        fetcher = new OkHttpStreamFetcher(OkHttpUrlLoader.Factory.getInternalClient(), new GlideUrl(data.getPhoto()), options);
        return fetcher.fetchStream(priority);
    }

    @NonNull
    @Override
    public InputStream fetchErrorStream(@NonNull Priority priority, @NonNull Context context, @NonNull Uri uri, @Nullable OrganizationUser data, @NonNull Throwable cause) throws Throwable {
        // Uses the same 50dp size as the group avatar's tiles.
        int size = SizeUtils.dp2px(context, 50);
        int bgColor;
        try {
            String color = uri.getQueryParameter("user_color");
            // Parsed as a decimal integer. An empty or unparsable value uses the default color.
            bgColor =  TextUtils.isEmpty(color) ? 0xff3da8f5 : Integer.valueOf(color);
        } catch (Exception ignore) {
            bgColor = 0xff3da8f5;
        }
        if(data == null) {
            // With no user record, a placeholder holding only the uid from the URI supplies the
            // text bitmap.
            data = new OrganizationUser();
            data.setUid(uri.getQueryParameter("uid"));
        }
        return FileCacheUtils.bitmapToStream(FileCacheUtils.getTextBitmap(context, data, size, bgColor));
    }

    @Override
    public void onCancel() {
        if (fetcher != null) {
            fetcher.cancel();
        }
    }
}
