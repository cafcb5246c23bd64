/*
 * Loads images into views through Glide. The two square-size methods decode a static bitmap, show
 * the placeholder while loading, scale to resize by resize pixels and center-crop. The two
 * width/height methods load at high priority and shrink to the requested size only when the view's
 * root is larger in both dimensions.
 */
package app.picker.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;

import app.picker.image.ImageEngine;

public class GlideImageEngine implements ImageEngine {

    @Override
    public void displayThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        // Does the same work as displayBitmap; because of asBitmap, an animated GIF shows only a
        // single still frame here.
        Glide.with(context)
                .asBitmap()
                .load(uri)
                .apply(new RequestOptions()
                        .placeholder(placeholder)
                        .override(resize, resize)
                        .centerCrop())
                .into(imageView);
    }

    @Override
    public void displayBitmap(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        Glide.with(context)
                .asBitmap()
                .load(uri)
                .apply(new RequestOptions()
                        .placeholder(placeholder)
                        .override(resize, resize)
                        .centerCrop())
                .into(imageView);
    }

    @Override
    public void displayGif(Context context, int resizedWidth, int resizedHeight, ImageView imageView, Uri uri) {
        RequestBuilder<GifDrawable> requestBuilder = Glide.with(context)
                .asGif()
                .load(uri);
        RequestOptions requestOptions = new RequestOptions().priority(Priority.HIGH);
        // The override is applied only when the root view is larger than the request in both width
        // and height. For example, a 1080×1920 root with 720×1280 requested sets the override,
        // while 1440×2560 requested leaves Glide to size the image by the target view.
        if (imageView.getRootView().getWidth() > resizedWidth
                && imageView.getRootView().getHeight() > resizedHeight) {
            requestOptions.override(resizedWidth, resizedHeight);
        }
        requestBuilder.apply(requestOptions).into(imageView);
    }

    @Override
    public void displayImage(Context context, int resizedWidth, int resizedHeight, ImageView imageView, Uri uri) {
        RequestBuilder<Drawable> requestBuilder = Glide.with(context)
                .load(uri);
        RequestOptions requestOptions = new RequestOptions().priority(Priority.HIGH);
        if (imageView.getRootView().getWidth() > resizedWidth
                && imageView.getRootView().getHeight() > resizedHeight) {
            requestOptions.override(resizedWidth, resizedHeight);
        }
        requestBuilder.apply(requestOptions)
                .load(uri)
                .into(imageView);
    }

    @Override
    public boolean supportsGif() {
        // Reports GIF support, which matches displayGif loading an animated GifDrawable.
        return true;
    }
}
