/*
 * Contract for loading media into image views. The thumbnail and bitmap calls take one square size
 * plus a placeholder, the GIF and image calls take a width and a height, and supportsGif reports
 * whether animated GIFs are supported.
 */
package app.picker.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

public interface ImageEngine {

    void displayThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri);

    void displayBitmap(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri);

    void displayGif(Context context, int resizedWidth, int resizedHeight, ImageView imageView, Uri uri);

    void displayImage(Context context, int resizedWidth, int resizedHeight, ImageView imageView, Uri uri);

    boolean supportsGif();
}
