/*
 * Glide data fetcher for group URIs that hands the work to an avatar interceptor chosen when it is
 * built. The class named by the group_uri_fetcher string is created by reflection, and any failure
 * there falls back to the default group interceptor. Loading first waits on the interceptor's team
 * Future, then asks the interceptor for the image stream. A throw at either stage goes to the
 * interceptor's error stream, unless the Future was cancelled, in which case the exception
 * propagates. Every result ends in the callback, and throwables are wrapped in an Exception.
 */
package com.branoro.glide.model;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.util.StringUtils;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.concurrent.Future;

import org.apache.commons.io.IOUtils;

public class GroupUriFetcher implements DataFetcher<InputStream> {

    public Context context;
    public final Uri uri;
    public InputStream stream;
    public Options options;
    public AvatarInterceptor<TeamInfo> interceptor;
    public Future<TeamInfo> future;

    public GroupUriFetcher(Context context, Uri uri, @NonNull Options options) {
        this.context = context;
        this.uri = uri;
        this.options = options;
        try {
            final String className = StringUtils.getStringByName(context, "group_uri_fetcher");
            // Any exception from the name lookup, class loading, constructor lookup or
            // instantiation lands in the catch and selects the default interceptor.
            Class<? extends AvatarInterceptor<TeamInfo>> clazz = (Class<? extends AvatarInterceptor<TeamInfo>>) Class.forName(className);
            Constructor<? extends AvatarInterceptor<TeamInfo>> constructor = clazz.getConstructor();
            interceptor = constructor.newInstance();
        } catch (Exception ignore) {
            interceptor = new DefaultGroupAvatarInterceptor();
        }
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
        try {
            stream = fetchStream(priority);
            callback.onDataReady(stream);
        } catch (Throwable e) {
            // The wrap lets any Throwable, Errors included, fit the Exception parameter of
            // onLoadFailed.
            callback.onLoadFailed(new Exception(e));
        }
    }

    private InputStream fetchStream(@NonNull Priority priority) throws Throwable {
        // This call is outside the try, so an exception thrown while creating the Future skips the
        // error stream and goes straight to loadData's catch.
        future = interceptor.fetchDataSource(context, uri);
        try {
            TeamInfo data = future.get();
            if (data == null) {
                throw new IllegalArgumentException("TeamInfo can not be null");
            }

            try {
                interceptor.onDataFetchSuccess(context, uri, data);
                return interceptor.fetchDataStream(priority, context, uri, data, options);
            } catch (Throwable cause) {
                // The success notice and the stream build share this catch, so a throw from either
                // gives the error stream with the fetched team still available.
                return interceptor.fetchErrorStream(priority, context, uri, data, cause);
            }
        } catch (Throwable e) {
            // A cancelled Future rethrows instead of producing a fallback image.
            if (future.isCancelled()) {
                throw e;
            }
            interceptor.onDataFetchFailed(context, uri, e);
            // This is also reached when the inner error stream throws. The interceptor is then
            // asked a second time, now with null data.
            return interceptor.fetchErrorStream(priority, context, uri, null, e);
        }
    }


    @Override
    public void cleanup() {
        // Calling run() executes the lambda on the current thread, so interceptor cleanup and
        // stream closing finish before the fields below are cleared.
        new Thread(() -> {
            interceptor.cleanup();
            IOUtils.closeQuietly(stream);
        }).run();
        future = null;
        stream = null;
    }

    @Override
    public void cancel() {
        if (future != null) {
            // Once cancelled, isCancelled makes fetchStream rethrow instead of building an error
            // stream.
            future.cancel(true);
        }
        // run() calls onCancel on the current thread, so the interceptor has been told to stop its
        // own work before cancel returns.
        new Thread(() -> interceptor.onCancel()).run();
    }

    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        // Reporting remote data means Glide's automatic disk cache strategy treats the stream as
        // source data worth caching.
        return DataSource.REMOTE;
    }
}
