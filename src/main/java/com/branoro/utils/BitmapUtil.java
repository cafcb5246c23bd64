package com.branoro.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bitmap helpers.
 */
public class BitmapUtil {

    /**
     * Writes the bitmap to path (its folder is made if missing), as PNG when the path ends in
     * .png and as JPEG otherwise.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, 100, out);
        }
    }

    /** Longest side, in pixels, of an image sent compressed. */
    private static final int MAX_SIDE = 1280;

    /**
     * Compresses the image at path for sending: scaled down (power of two) until its longest side
     * is at most MAX_SIDE, written as JPEG (quality 80) into the app's cache folder. Returns the
     * new file's path, or path itself when the image cannot be decoded or written.
     */
    public static String compressImage(Context context, String path) {
        int[] size = getImageWidthHeight(path);
        if (size[0] <= 0 || size[1] <= 0) {
            return path;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(size[0], size[1]) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        File out = new File(new File(context.getCacheDir(), "compress"), System.currentTimeMillis() + "_" + new File(path).getName().replaceAll("\\.[^.]*$", "") + ".jpg");
        File parent = out.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream os = new FileOutputStream(out)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os)) {
                return path;
            }
        } catch (IOException e) {
            return path;
        } finally {
            bitmap.recycle();
        }
        return out.getPath();
    }

    /** Width and height of the image at path, read from its header only; {0, 0} when unreadable. */
    public static int[] getImageWidthHeight(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }

    /** The size a chat picture is shown at: between 40dp and 136dp, as RichTextView's defaults. */
    public static com.branoro.model.ImageSizeInfo calculateImageSize(Context context, int width, int height) {
        float density = context.getResources().getDisplayMetrics().density;
        return calculateImageSize(context, width, height, (int) (40 * density + 0.5f), (int) (136 * density + 0.5f));
    }

    /**
     * Scales width x height, keeping its proportions, so that the longer side is at most maxSize and the
     * shorter side at least minSize (a very long picture is cut to maxSize on its longer side). An unknown
     * size (0 or less) is shown as a maxSize square.
     */
    public static com.branoro.model.ImageSizeInfo calculateImageSize(Context context, int width, int height, int minSize, int maxSize) {
        if (width <= 0 || height <= 0) {
            return new com.branoro.model.ImageSizeInfo(maxSize, maxSize);
        }
        float scale = (float) maxSize / Math.max(width, height);
        if (Math.min(width, height) * scale < minSize) {
            scale = (float) minSize / Math.min(width, height);
        }
        int w = Math.min(maxSize, Math.round(width * scale));
        int h = Math.min(maxSize, Math.round(height * scale));
        return new com.branoro.model.ImageSizeInfo(w, h);
    }

    /**
     * Saves the bitmap as a PNG named name in the app's cache folder (for sharing); answers its path,
     * or "" when it cannot be written.
     */
    public static String bitmapToImage(Context context, String name, Bitmap bitmap) {
        File file = new File(new File(context.getCacheDir(), "share"), name + ".png");
        try {
            return saveBitmap(bitmap, file.getAbsolutePath()) ? file.getAbsolutePath() : "";
        } catch (IOException e) {
            return "";
        }
    }

    /** Renders the view as it is laid out and saves it as bitmapToImage does. */
    public static String viewSaveToImage(String name, android.view.View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        canvas.drawColor(android.graphics.Color.WHITE);
        view.draw(canvas);
        return bitmapToImage(view.getContext(), name, bitmap);
    }

    /** The bitmap as a JPEG (quality 100) stream. */
    public static java.io.InputStream bitmap2InputStream(Bitmap bitmap) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return new java.io.ByteArrayInputStream(out.toByteArray());
    }

    /** The picture in the stream, or null when it holds none; the stream is closed. */
    public static Bitmap loadBitmap(java.io.InputStream in) throws IOException {
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    /** The file's bytes in Base64 (one line), as a page takes a picture; null when it can't be read. */
    public static String fileToBase64(File file) {
        try {
            return android.util.Base64.encodeToString(java.nio.file.Files.readAllBytes(file.toPath()), android.util.Base64.NO_WRAP);
        } catch (IOException e) {
            return null;
        }
    }
}
