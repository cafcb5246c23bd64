/*
 * Builds a group avatar stream from team data. If the team's head info is an http URL, it is
 * downloaded directly. Otherwise up to four member avatars are fetched and combined into one
 * bitmap. Any member whose fetch or decode throws is replaced by a generated text bitmap, so each
 * non-empty account among the first four gives one tile. The canceled flag, set by onCancel, is
 * checked between steps so the work stops early. The fetcher field keeps the direct download so
 * that cleanup and onCancel can reach it.
 */
package com.branoro.glide.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.type.DataFetchType;
import com.drarezo.log.MLog;
import com.drarezo.util.SizeUtils;
import com.branoro.glide.FileCacheUtils;
import com.branoro.glide.McUri;
import com.branoro.model.OrganizationUser;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.im.manager.GroupManagerAccessor;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;

import io.reactivex.Observable;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.apache.commons.io.IOUtils;

@NBSInstrumented
public class DefaultGroupAvatarInterceptor implements AvatarInterceptor<TeamInfo> {
    /**
     * Set by onCancel and checked between the steps of fetchDataStream. Nothing in this class sets
     * it back to false.
     */
    public boolean canceled;
    public OkHttpStreamFetcher fetcher;

    @Override
    public void cleanup() {
        if (fetcher != null) {
            fetcher.cleanup();
        }
    }

    @NonNull
    @Override
    public Future<TeamInfo> fetchDataSource(@NonNull Context context, @NonNull Uri uri) {
        String teamId = uri.getQueryParameter("id");
        if (TextUtils.isEmpty(teamId)) {
            // This is thrown before any Future exists, so the group fetcher's error-stream path is
            // skipped and the load fails directly.
            throw new IllegalArgumentException("TeamId cannot be null");
        }
        // The team lookup is wrapped as a Future so the fetcher can wait on it with get().
        return Observable.fromCallable(() -> GroupManagerAccessor.getGroupManager().getTeam(teamId, DataFetchType.LOCAL_REMOTE, false)).toFuture();
    }

    @Override
    public void onDataFetchSuccess(@NonNull Context context, @NonNull Uri uri, @NonNull TeamInfo data) {

    }

    @Override
    public void onDataFetchFailed(@NonNull Context context, @NonNull Uri uri, @NonNull Throwable cause) {

    }

    @NonNull
    @Override
    public InputStream fetchDataStream(@NonNull Priority priority, @NonNull Context context, @NonNull Uri uri, @NonNull TeamInfo data, @NonNull Options options) throws Throwable {
        // 判断群头像是否不为空，则处理使用群头像
        if (!TextUtils.isEmpty(data.getHeadinfo()) && data.getHeadinfo().startsWith("http")) {
            if (canceled) {
                throw new IllegalArgumentException("request has been canceled");
            }
            fetcher = new OkHttpStreamFetcher(OkHttpUrlLoader.Factory.getInternalClient(), new GlideUrl(data.getHeadinfo()), options);
            try {
                return fetcher.fetchStream(priority);
            } catch (Exception e) {
                // A failed direct download is only logged. Execution falls through to building the
                // combined image from the members.
                MLog.e(e);
            }
        }
        ArrayList<String> topAccount = data.getTopAccount();
        ArrayList<String> topAppkey = data.getTopAppkey();
        if (topAccount == null) {
            // Routed by the fetcher to fetchErrorStream, which in this class rethrows it, so the
            // load fails.
            throw new IllegalArgumentException("TopAccount cannot be null");
        }
        int avatarSize = SizeUtils.dp2px(context, 50);
        List<Bitmap> list = new ArrayList<>(4);

        // At most four members are used. With 7 accounts the size is min(4, 7) = 4, and with 2 it
        // is 2.
        for (int index = 0, size = Math.min(4, topAccount.size()); index < size; index++) {
            if (canceled) {
                break;
            }
            String account = topAccount.get(index);
            if (TextUtils.isEmpty(account)) {
                continue;
            }
            // App keys are matched to accounts by index. A missing or shorter list gives a null
            // appkey for that member.
            String appkey = (topAppkey == null || index >= topAppkey.size()) ? null : topAppkey.get(index);
            OrganizationUser user = new OrganizationUser();
            user.setUid(account);
            user.setAppkey(appkey);
            InputStream stream = null;
            try {
                stream = new UserUriFetcher(context, McUri.toUserUri(user).build(), options).fetchStream(priority);
                if (canceled) {
                    // After a cancel the fetched stream is skipped. The finally block still closes
                    // it, and the check at the top of the loop then breaks.
                    continue;
                }
                Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeStream(stream);
                if (bitmap == null) {
                    // A null decode is turned into an exception so that the text-bitmap fallback
                    // below covers it too.
                    throw new IllegalArgumentException();
                }
                list.add(bitmap);
            } catch (Exception e) {
                int bgColor;
                try {
                    String userColor = uri.getQueryParameter("user_color");
                    // user_color is parsed as a decimal integer. An unparsable value lands in the
                    // catch and uses the default color.
                    bgColor = !TextUtils.isEmpty(userColor) ? Integer.valueOf(userColor) : 0xff3da8f5;
                } catch (Exception ignore) {
                    bgColor = 0xff3da8f5;
                }
                list.add(FileCacheUtils.getTextBitmap(context, user, avatarSize, bgColor));
            } finally {
                IOUtils.closeQuietly(stream);
            }
        }
        if (canceled) {
            throw new IllegalArgumentException("request has been canceled");
        }

        int size = SizeUtils.dp2px(context, 5);
        int stroke = SizeUtils.dp2px(context, 2);
        int bgColor;
        try {
            // group_color is handled the same way as user_color: decimal parse, with the default
            // used when it is empty or invalid.
            bgColor = TextUtils.isEmpty(uri.getQueryParameter("group_color")) ? 0xffdfe3e6 : Integer.valueOf(uri.getQueryParameter("group_color"));
        } catch (Exception e) {
            bgColor = 0xffdfe3e6;
        }
        // The 50dp tile size, the 5dp and 2dp values and the background color are passed to
        // combine the collected bitmaps.
        Bitmap avatar = FileCacheUtils.getAvatar(list, avatarSize, size, stroke, bgColor);
        if (canceled) {
            throw new IllegalArgumentException("request has been canceled");
        }
        return FileCacheUtils.bitmapToStream(avatar);
    }

    @NonNull
    @Override
    public InputStream fetchErrorStream(@NonNull Priority priority, @NonNull Context context, @NonNull Uri uri, @Nullable TeamInfo data, @NonNull Throwable cause) throws Throwable {
        // There is no fallback image for groups. The cause is rethrown so the fetcher reports the
        // failure to Glide.
        throw cause;
    }

    @Override
    public void onCancel() {
        canceled = true;
        if (fetcher != null) {
            fetcher.cancel();
        }
    }
}
