/*
 * Contract for pluggable avatar loaders that a fetcher drives in stages. First it gets a data
 * object as a Future from a URI and reports success or failure. Then it turns that data into an
 * image stream, or builds a fallback stream from the failure cause. The data given to
 * fetchErrorStream may be null when the data lookup itself failed.
 */
package com.branoro.glide.model;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;

import com.bumptech.glide.load.Options;

import java.io.InputStream;
import java.util.concurrent.Future;

public interface AvatarInterceptor<T> {

    @NonNull
    Future<T> fetchDataSource(@NonNull Context context, @NonNull Uri uri);

    void onDataFetchSuccess(@NonNull Context context, @NonNull Uri uri, @NonNull T data);

    void onDataFetchFailed(@NonNull Context context, @NonNull Uri uri, @NonNull Throwable cause);

    @NonNull
    InputStream fetchDataStream(@NonNull Priority priority, @NonNull Context context, @NonNull Uri uri, @NonNull T data, @NonNull Options options) throws Throwable;

    @NonNull
    InputStream fetchErrorStream(@NonNull Priority priority, @NonNull Context context, @NonNull Uri uri, @Nullable T data, @NonNull Throwable cause) throws Throwable;

    /**
     * 清理资源
     */
    void cleanup();

    /**
     * 取消进行中资源
     */
    void onCancel();

}
