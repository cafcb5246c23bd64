package app.imageviewer.loader;

import android.net.Uri;

import com.drarezo.session.widget.biv.loader.ImageOptions;

import java.io.File;

/** Fetches a big image into a local file for the big image view. */
public interface BigImageLoader {

    void loadImage(int requestId, Uri uri, Callback callback, ImageOptions options);

    void cancel(int requestId);

    interface Callback {
        void onCacheHit(int imageType, File image);

        void onCacheMiss(int imageType, File image);

        void onStart();

        void onProgress(int progress);

        void onFinish();

        void onSuccess(File image);

        void onFail(Exception error);
    }
}
