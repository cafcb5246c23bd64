/*
 * A Glide model loader for URIs with the mc scheme and the user authority, with no path
 * requirement. It creates one UserUriFetcher per load, keyed by the full URI, so every distinct
 * URI string gets its own cache entry.
 */
package com.branoro.glide.model;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;

public class UserUriLoader extends McUriLoader {
    public static final String USER_AUTHORITY = "user";

    public Context context;

    public UserUriLoader(Context context) {
        this.context = context;
    }

    @Nullable
    @Override
    public LoadData<InputStream> buildLoadData(@NonNull Uri model, int width, int height, @NonNull Options options) {
        UserUriFetcher loader = new UserUriFetcher(context, model, options);
        return new LoadData<>(new ObjectKey(model), loader);
    }


    @Override
    public boolean handles(@NonNull Uri uri) {
        return SCHEME.equals(uri.getScheme()) && USER_AUTHORITY.equals(uri.getAuthority());
    }

    public static class Factory implements ModelLoaderFactory<Uri, InputStream> {

        public Context context;

        public Factory(Context context) {
            // Keeps the application context so created loaders never hold on to an Activity.
            this.context = context.getApplicationContext();
        }


        @NonNull
        @Override
        public ModelLoader<Uri, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new UserUriLoader(context);
        }

        @Override
        public void teardown() {

        }
    }
}
