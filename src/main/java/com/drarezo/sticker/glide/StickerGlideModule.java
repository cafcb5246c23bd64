package com.drarezo.sticker.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.LibraryGlideModule;
import com.drarezo.sticker.model.StickerImageRender;

import java.io.InputStream;

/**
 * The sticker module's Glide components: stickers and emoticons (StickerImageRender) load
 * through their own input streams.
 */
@GlideModule
public final class StickerGlideModule extends LibraryGlideModule {
    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        registry.prepend(StickerImageRender.class, InputStream.class, new StickerImageLoader.Factory(context));
    }
}
