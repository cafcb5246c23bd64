package com.branoro.glide;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.cache.ExternalPreferredCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.target.ViewTarget;
import com.drarezo.im.api.type.FileState;
import com.drarezo.log.MLog;
import com.drarezo.util.SDCardUtils;
import com.branoro.glide.decoder.StreamFileStateDecoder;
import com.branoro.glide.decoder.StreamUserDecoder;
import com.branoro.glide.encoder.McStreamEncoder;
import com.branoro.glide.model.FileUriLoader;
import com.branoro.glide.model.GroupUriLoader;
import com.branoro.glide.model.IMUriLoader;
import com.branoro.glide.model.OkHttpUrlLoader;
import com.branoro.glide.model.PassThroughStreamLoader;
import com.branoro.glide.model.UserUriLoader;
import com.branoro.model.OrganizationUser;
import com.branoro.wrap.R;

import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.model.GlideUrl;

import java.io.File;
import java.io.InputStream;

/**
 * Glide的配置类
 */
@GlideModule
public class McGlideModule extends AppGlideModule {

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        // Starts from Glide's device-based default sizes and doubles both, so a default memory
        // cache of 20 MB becomes 40 MB.
        MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(context).build();
        int memoryCacheSize = calculator.getMemoryCacheSize();
        int bitmapPoolSize = calculator.getBitmapPoolSize();

        int customMemoryCacheSize = 2 * memoryCacheSize;
        int customBitmapPoolSize = 2 * bitmapPoolSize;
        MLog.d("McGlideModule#applyOptions" + " customMemoryCacheSize=" + customMemoryCacheSize + " customBitmapPoolSize=" + customBitmapPoolSize);
        //设置Glide内存缓存大小
        builder.setMemoryCache(new LruResourceCache(customMemoryCacheSize));
        //设置Glide内存BitMap池大小
        builder.setBitmapPool(new LruBitmapPool(customBitmapPoolSize));

        // When external storage is usable the cache under ImageCacheDisk may reach 536870912 bytes
        // (512 MiB), preferring the external cache directory; otherwise it stays in internal cache
        // at half that.
        if (SDCardUtils.isSDCardEnable(context)) {
            //设置磁盘缓存位置，为外部磁盘缓存目录
            builder.setDiskCache(new ExternalPreferredCacheDiskCacheFactory(context, "ImageCacheDisk", 536870912L));
        } else {
            //设置磁盘缓存位置，为内部磁盘缓存目录
            builder.setDiskCache(new InternalCacheDiskCacheFactory(context, "ImageCacheDisk", 268435456L));
        }
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // Glide keeps its request on each target view under this tag id, leaving the views' own
        // setTag(Object) values alone.
        ViewTarget.setTagId(R.id.glide_tag);

        // Encoder used to write InputStream source data into the disk cache, with buffers from
        // Glide's shared array pool.
        registry.append(InputStream.class, new McStreamEncoder(glide.getArrayPool()));
        // prepend puts each loader ahead of Glide's built-in ones and in front of earlier
        // prepends, so GroupUriLoader is tried first, then UserUriLoader, then IMUriLoader.
        registry.prepend(Uri.class, InputStream.class, new IMUriLoader.Factory(context));
        registry.prepend(Uri.class, InputStream.class, new UserUriLoader.Factory(context));
        registry.prepend(Uri.class, InputStream.class, new GroupUriLoader.Factory(context));

        registry.append(InputStream.class, FileState.class, new StreamFileStateDecoder());
        registry.append(InputStream.class, OrganizationUser.class, new StreamUserDecoder());

        // replace drops the default loaders, so every GlideUrl is fetched through OkHttpUrlLoader.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory());

        registry.append(Uri.class, File.class, new FileUriLoader.Companion.Factory(context));
        registry.append(InputStream.class, InputStream.class, new PassThroughStreamLoader.Companion.Factory());
    }
}
