/*
 * Saves images to the device gallery. saveImageToGallery names a file under the public DCIM
 * folder, then either copies the source and asks the media scanner to index it, or passes it to
 * saveImageWithOverlay. That method has Glide decode the image, stacks the overlay, draws through
 * drawableToBitmap and writes on AppUtil.appPool(). insertImage and insertThumbnail instead write
 * JPEGs through the MediaStore provider.
 */
package com.branoro.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Images;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.drarezo.log.MLog;
import com.branoro.common.sdk.util.MideaImageInfo;

import io.reactivex.Observable;
import io.reactivex.functions.Action;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class GalleryUtil {
    /**
     * Excludes GIF and unknown types and requires a positive height. 1000×200 (ratio 5) and
     * 300×1200 (ratio 4) count as long, 800×600 does not. saveImageToGallery skips the overlay for
     * long images.
     */
    public static final boolean isLongImage(MideaImageInfo imageInfo) {
        return imageInfo.type != MideaImageInfo.IMG_TYPE.GIF && imageInfo.type != MideaImageInfo.IMG_TYPE.UN_KNOW && imageInfo.height > 0 && (imageInfo.width / imageInfo.height > 3 || imageInfo.height / imageInfo.width > 2f);
    }

    /**
     * scaleX and scaleY are target pixel sizes, not factors: a 512-wide source with scaleX 50 is
     * multiplied by 50/512 and comes out 50 wide. The image id is cast to int. Returns the scaled
     * bitmap, or null on IOException.
     */
    public final static Bitmap insertThumbnail(ContentResolver cr, Bitmap source, long origId, float scaleX, float scaleY, int kind) {
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX / source.getWidth(), scaleY
                / source.getHeight());
        Bitmap miniThumb = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);


        ContentValues values = new ContentValues(4);
        values.put(Images.Thumbnails.KIND, kind);
        values.put(Images.Thumbnails.IMAGE_ID, (int) origId);

        values.put(Images.Thumbnails.HEIGHT, miniThumb.getHeight());
        values.put(Images.Thumbnails.WIDTH, miniThumb.getWidth());

        Uri url = cr.insert(Images.Thumbnails.EXTERNAL_CONTENT_URI, values);

        try {
            OutputStream thumbOut = cr.openOutputStream(url);

            miniThumb.compress(Bitmap.CompressFormat.JPEG, 100, thumbOut);
            thumbOut.close();
            return miniThumb;
        } catch (IOException ex) {
            return null;
        }
    }

    public static void saveImageWithOverlay(Context context, String sourcePath, Drawable overlay, String outPath) {
        Glide.with(context.getApplicationContext())
                .load(sourcePath)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        // Observable.empty() completes as soon as it is subscribed, so
                        // doOnTerminate runs once on an appPool thread, off Glide's callback. The
                        // enclosing method has already returned before the file is written.
                        Observable.empty()
                                .subscribeOn(AppUtil.appPool())
                                .doOnTerminate(new Action() {
                                    @Override
                                    public void run() throws Exception {
                                        Drawable drawable = resource;
                                        // LayerDrawable paints layers in array order, so the
                                        // overlay is drawn over the image.
                                        if (overlay != null) {
                                            Drawable[] drawableArray = new Drawable[]{drawable, overlay};
                                            drawable = new LayerDrawable(drawableArray);
                                        }
                                        Bitmap bitmap = drawableToBitmap(drawable);
                                        BitmapUtil.saveBitmap(bitmap, outPath);
                                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                                Uri.fromFile(new File(outPath))));
                                    }
                                }).subscribe();
                    }
                });
    }

    /**
     * Writes source as a quality-50 JPEG, waits for the MINI_KIND thumbnail and derives a 50×50
     * MICRO_KIND one from it. Returns the content URI string, or null when source is null or any
     * step throws, in which case the inserted row is deleted.
     */
    @Deprecated
    public final static String insertImage(ContentResolver cr, Bitmap source, String title, String description) {
        ContentValues values = new ContentValues();
        values.put(Images.Media.TITLE, title);
        values.put(Images.Media.DISPLAY_NAME, title);
        values.put(Images.Media.DESCRIPTION, description);
        values.put(Images.Media.MIME_TYPE, "image/jpeg");
        // DATE_ADDED is in seconds, DATE_TAKEN in milliseconds.
        values.put(Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(Images.Media.DATE_TAKEN, System.currentTimeMillis());

        Uri url = null;
        String stringUrl = null;    /* value to be returned */

        try {
            url = cr.insert(Images.Media.EXTERNAL_CONTENT_URI, values);

            if (source != null) {
                OutputStream imageOut = cr.openOutputStream(url);
                try {
                    source.compress(Bitmap.CompressFormat.JPEG, 50, imageOut);
                } finally {
                    imageOut.close();
                }

                long id = ContentUris.parseId(url);
                // Wait until MINI_KIND thumbnail is generated.
                Bitmap miniThumb = Images.Thumbnails.getThumbnail(cr, id, Images.Thumbnails.MINI_KIND, null);
                insertThumbnail(cr, miniThumb, id, 50F, 50F, Images.Thumbnails.MICRO_KIND);
            } else {
                cr.delete(url, null, null);
                url = null;
            }
        } catch (Exception e) {
            if (url != null) {
                cr.delete(url, null, null);
                url = null;
            }
        }

        if (url != null) {
            stringUrl = url.toString();
        }

        return stringUrl;
    }

    /**
     * Passes no overlay, so the source is always copied.
     */
    @Nullable
    @RequiresPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public static String saveImageToGallery(Context context, String sourcePath) {
        return saveImageToGallery(context, sourcePath, null);
    }

    /**
     * Returns the DCIM path, or null after logging an exception. On the overlay branch the file is
     * written later on a background thread, so the path may not exist yet when it is returned.
     */
    @Nullable
    @RequiresPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public static String saveImageToGallery(Context context, String sourcePath, Drawable overlay) {
        try {
            File capturePictureFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            if (!capturePictureFile.exists()) {
                capturePictureFile.mkdirs();
            }

            MideaImageInfo imageInfo = MideaImageInfo.getImageInfo(sourcePath);

            // The extension is the detected type's enum name in lowercase, so a GIF source ends in
            // ".gif" whatever its original name.
            String outName = System.currentTimeMillis() + "." + imageInfo.type.name().toLowerCase();
            String outPath = capturePictureFile.getAbsolutePath() + File.separator + outName;

            MideaImageInfo mideaImageInfo = MideaImageInfo.getImageInfo(sourcePath);

            // The overlay path needs an overlay, a source that is neither a GIF nor a long image,
            // and free heap larger than the file's byte size. Otherwise the file is copied
            // unchanged.
            if (overlay != null && !com.branoro.utils.FileUtil.isGif(sourcePath) && !isLongImage(mideaImageInfo)
                    && Runtime.getRuntime().freeMemory() > new File(sourcePath).length()) {//freeMemory > file.length
                saveImageWithOverlay(context, sourcePath, overlay, outPath);
            } else {
                com.branoro.utils.FileUtil.copyFile(sourcePath, outPath);
                //通知图库更新
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(outPath))));
            }
            return outPath;
        } catch (Exception e) {
            MLog.e(e);
            return null;
        }
    }

    /**
     * Needs a positive intrinsic width and height, or createBitmap throws
     * IllegalArgumentException. A non-opaque drawable gets ARGB_8888 to keep alpha, and an opaque
     * one gets the two-byte RGB_565.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) // drawable 转换成 bitmap
    {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
