package com.drarezo.sticker.glide;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.drarezo.sticker.model.StickerImageRender;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads a sticker's image from the stream the sticker opens (its download, or an emoticon's
 * drawable); the cache key is the sticker's render id.
 */
public final class StickerImageLoader implements ModelLoader<StickerImageRender, InputStream> {
    private final Context context;

    public StickerImageLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    @Nullable
    @Override
    public LoadData<InputStream> buildLoadData(@NonNull StickerImageRender render, int width, int height, @NonNull Options options) {
        return new LoadData<>(new ObjectKey(render.getRenderId()), new Fetcher(context, render));
    }

    @Override
    public boolean handles(@NonNull StickerImageRender render) {
        return true;
    }

    static final class Fetcher implements DataFetcher<InputStream> {
        private final Context context;
        private final StickerImageRender render;
        private InputStream stream;

        Fetcher(Context context, StickerImageRender render) {
            this.context = context;
            this.render = render;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
            try {
                stream = render.getInputStream(context);
                callback.onDataReady(stream);
            } catch (IOException e) {
                callback.onLoadFailed(e);
            }
        }

        @Override
        public void cleanup() {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                    // closing a finished stream
                }
            }
        }

        @Override
        public void cancel() {
            render.cancel();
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

    public static final class Factory implements ModelLoaderFactory<StickerImageRender, InputStream> {
        private final Context context;

        public Factory(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public ModelLoader<StickerImageRender, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new StickerImageLoader(context);
        }

        @Override
        public void teardown() {
        }
    }
}
