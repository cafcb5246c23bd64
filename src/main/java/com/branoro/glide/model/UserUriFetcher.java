/*
 * A Glide data fetcher for user avatar URIs that hands all real work to an AvatarInterceptor. The
 * interceptor class is named by the string resource user_uri_fetcher and built with its
 * no-argument constructor; if that fails, DefaultUserAvatarInterceptor is used. A load blocks on
 * the interceptor's Future for the user, then asks for a data stream. If fetching the user or the
 * stream fails, it asks for an error stream instead, but a cancelled future is rethrown.
 */
package com.branoro.glide.model;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.drarezo.log.MLog;
import com.drarezo.util.StringUtils;
import com.branoro.model.OrganizationUser;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.concurrent.Future;

import org.apache.commons.io.IOUtils;

public class UserUriFetcher implements DataFetcher<InputStream> {

    public Context context;
    public Uri uri;
    public Future<OrganizationUser> future;
    public InputStream stream;
    public Options options;
    public AvatarInterceptor<OrganizationUser> interceptor;

    public UserUriFetcher(@NonNull Context context, @NonNull Uri uri, @NonNull Options options) {
        this.context = context;
        this.uri = uri;
        this.options = options;
        try {
            // A missing resource, an unknown class, a missing public no-argument constructor or a
            // failed cast all fall through to the default interceptor.
            Class clz = Class.forName(StringUtils.getStringByName(context, "user_uri_fetcher"));
            Constructor constructor = clz.getConstructor();
            this.interceptor = (AvatarInterceptor<OrganizationUser>) constructor.newInstance();
        } catch (Exception e) {
            this.interceptor = new DefaultUserAvatarInterceptor();
        }
    }


    @Override
    public void loadData(@NonNull final Priority priority, @NonNull final DataCallback<? super InputStream> callback) {
        try {
            // The stream is stored so cleanup can close it. Any Throwable is wrapped because
            // onLoadFailed accepts only an Exception.
            callback.onDataReady(stream = fetchStream(priority));
        } catch (Throwable e) {
            MLog.e(e);
            callback.onLoadFailed(new Exception(e));
        }
    }

    /**
     * A null user is only logged and is still passed to the interceptor. If building the success
     * stream throws, the error stream gets the user. If the future fails, or the inner error path
     * throws, onDataFetchFailed runs and the error stream gets a null user.
     */
    public InputStream fetchStream(@NonNull Priority priority) throws Throwable {
        this.future = interceptor.fetchDataSource(context, uri);
        try {
            OrganizationUser user = this.future.get();
            if (user == null) {
                MLog.e("User can not be null");
            }
            try {
                interceptor.onDataFetchSuccess(context, uri, user);
                return interceptor.fetchDataStream(priority, context, uri, user, options);
            } catch (Throwable e) {
                MLog.e(e);
                return interceptor.fetchErrorStream(priority, context, uri, user, e);
            }
        } catch (Throwable e) {
            MLog.e(e);
            // A future cancelled by cancel() makes get() throw, and that exception is rethrown so
            // Glide sees the failure rather than an error stream.
            if (future.isCancelled()) {
                throw e;
            } else {
                interceptor.onDataFetchFailed(context, uri, e);
                return interceptor.fetchErrorStream(priority, context, uri, null, e);
            }
        }
    }

    /**
     * Runs the interceptor's cleanup, quietly closes any delivered stream, then drops both
     * references.
     */
    @Override
    public void cleanup() {
        new Thread(() -> {
            interceptor.cleanup();
            IOUtils.closeQuietly(stream);
        }).run();
        future = null;
        stream = null;
    }

    /**
     * cancel(true) also interrupts a thread blocked in future.get, which unblocks fetchStream.
     */
    @Override
    public void cancel() {
        if (future != null) {
            future.cancel(true);
        }
        new Thread(() -> {
            interceptor.onCancel();
        }).run();
    }

    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        return DataSource.REMOTE;
    }
}
