package app.imageviewer.loader.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.drarezo.session.widget.biv.loader.ImageOptions;

import java.io.File;

import app.imageviewer.loader.BigImageLoader;
import app.imageviewer.view.ImageViewFactory;

/** Downloads big images through Glide's disk cache, so the app's model loaders (IM URIs) serve them. */
public class GlideBigImageLoader implements BigImageLoader {
    private final RequestManager requestManager;
    private final SparseArray<CustomTarget<File>> requests = new SparseArray<>();

    private GlideBigImageLoader(Context context) {
        requestManager = Glide.with(context);
    }

    public static GlideBigImageLoader with(Context context) {
        return new GlideBigImageLoader(context);
    }

    @Override
    public void loadImage(int requestId, Uri uri, Callback callback, ImageOptions options) {
        CustomTarget<File> target = new CustomTarget<File>() {
            @Override
            public void onLoadStarted(@Nullable Drawable placeholder) {
                callback.onStart();
            }

            @Override
            public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                callback.onCacheHit(ImageViewFactory.IMAGE_TYPE_STILL, resource);
                callback.onSuccess(resource);
                callback.onFinish();
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                callback.onFail(new RuntimeException("Failed to load " + uri));
                callback.onFinish();
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        };
        cancel(requestId);
        requests.put(requestId, target);
        requestManager.download(uri)
                .apply(options == null ? new ImageOptions().toRequestOptions() : options.toRequestOptions())
                .into(target);
    }

    @Override
    public void cancel(int requestId) {
        CustomTarget<File> target = requests.get(requestId);
        if (target != null) {
            requests.remove(requestId);
            requestManager.clear(target);
        }
    }
}
