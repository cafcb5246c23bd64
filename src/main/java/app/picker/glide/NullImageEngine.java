/*
 * Implements the image engine without loading anything. Thumbnail calls pass through to
 * displayBitmap and GIF calls to displayImage, and both of those leave the view untouched;
 * supportsGif reports false.
 */
package app.picker.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import app.picker.image.ImageEngine;

public class NullImageEngine implements ImageEngine {
    @Override
    public void displayThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        displayBitmap(context, resize, placeholder, imageView, uri);
    }

    @Override
    public void displayBitmap(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        //no-op
    }

    @Override
    public void displayGif(Context context, int resizedWidth, int resizedHeight, ImageView imageView, Uri uri) {
        displayImage(context, resizedWidth, resizedHeight, imageView, uri);
    }

    @Override
    public void displayImage(Context context, int resizedWidth, int resizedHeight, ImageView imageView, Uri uri) {
        //no-op
    }

    @Override
    public boolean supportsGif() {
        // Reports no GIF support, since nothing is ever drawn.
        return false;
    }
}
