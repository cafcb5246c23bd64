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

public class GroupUriLoader extends McUriLoader {

    public static final String groupAuthority = "group";
    public Context context;

    public GroupUriLoader(Context context) {
        this.context = context;
    }

    @Nullable
    @Override
    public LoadData<InputStream> buildLoadData(@NonNull Uri model, int width, int height, @NonNull Options options) {
        GroupUriFetcher fetcher = new GroupUriFetcher(context, model, options);
        // The requested width and height are not used, so every size shares one key for the same
        // URI.
        return new LoadData<>(new ObjectKey(model), fetcher);
    }

    @Override
    public boolean handles(@NonNull Uri model) {
        // 只有scheme与authority同时满足才采取自定义方式
        return "mc".equals(model.getScheme()) && groupAuthority.equals(model.getAuthority());
    }

    public static class Factory implements ModelLoaderFactory<Uri, InputStream> {

        public Context context;

        public Factory(Context context) {
            // The application context is kept instead of the context passed in, and each loader
            // the factory builds gets that same context.
            this.context = context.getApplicationContext();
        }

        @NonNull
        @Override
        public ModelLoader<Uri, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new GroupUriLoader(context);
        }

        @Override
        public void teardown() {
        }
    }
}
