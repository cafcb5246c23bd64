/*
 * A Glide model loader for URIs with the mc scheme, the message authority and at least one path
 * segment. Each load gets a new IMUriFetcher keyed by the full URI. TAG, MSG and THUM are
 * in-memory options that let a caller pass a request tag, a ready message, or a thumbnail level to
 * that fetcher.
 */
package com.branoro.glide.model;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.drarezo.im.api.model.IMMessage;

import java.io.InputStream;

public class IMUriLoader extends McUriLoader {

    public static final String MESSAGE_AUTHORITY = "message";
    /**
     * In-memory Glide options add nothing to the disk-cache key, so they change how a load runs
     * but not where its data is cached.
     */
    public static final Option<String> TAG = Option.memory("com.drarezo.glide.IMUriLoader.Tag");
    public static final Option<IMMessage> MSG = Option.memory("com.drarezo.glide.IMUriLoader.Message");
    public static final Option<Integer> THUM = Option.memory("com.drarezo.glide.IMUriLoader.THUM");

    public Context context;

    public IMUriLoader(Context context) {
        this.context = context;
    }

    @Nullable
    @Override
    public LoadData<InputStream> buildLoadData(@NonNull Uri model, int width, int height, @NonNull Options options) {
        IMUriFetcher loader = new IMUriFetcher(context, model, options);
        return new LoadData<>(new ObjectKey(model), loader);
    }

    @Override
    public boolean handles(@NonNull Uri uri) {
        return SCHEME.equals(uri.getScheme()) && MESSAGE_AUTHORITY.equals(uri.getAuthority()) && uri.getPathSegments().size() > 0;
    }

    public static class Factory implements ModelLoaderFactory<Uri, InputStream> {

        public Context context;

        public Factory(Context context) {
            // Keeps the application context so loaders never hold on to an Activity.
            this.context = context.getApplicationContext();
        }


        @NonNull
        @Override
        public ModelLoader<Uri, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new IMUriLoader(context);
        }

        @Override
        public void teardown() {

        }
    }
}
