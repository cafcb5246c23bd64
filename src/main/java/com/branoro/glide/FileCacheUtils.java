package com.branoro.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.branoro.model.OrganizationUser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * Avatar bitmaps made on the device (a user's name on a coloured square, a group's member avatars
 * in a grid) and the size and cleaning of the app's cache folders.
 */
public final class FileCacheUtils {
    private FileCacheUtils() {
    }

    /**
     * PNG-encodes the bitmap into a stream Glide can decode and cache like a downloaded image.
     */
    public static InputStream bitmapToStream(@NonNull Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    /**
     * A size x size avatar showing the last two characters of the user's name (its uid when it has
     * no name) in white on bgColor.
     */
    public static Bitmap getTextBitmap(@NonNull Context context, @NonNull OrganizationUser user, int size, int bgColor) {
        String name = user.getCn();
        if (TextUtils.isEmpty(name)) {
            name = user.getName();
        }
        if (TextUtils.isEmpty(name)) {
            name = user.getUid();
        }
        String text = name == null ? "" : name.length() > 2 ? name.substring(name.length() - 2) : name;

        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(bgColor);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(size / 3f);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float baseline = size / 2f - (metrics.ascent + metrics.descent) / 2f;
        canvas.drawText(text, size / 2f, baseline, paint);
        return bitmap;
    }

    /**
     * Composes a group avatar of up to four member avatars on bgColor: one fills the square, two
     * stand side by side, three and four sit in a 2x2 grid. gap is the outer margin, stroke the
     * space between tiles.
     */
    public static Bitmap getAvatar(@NonNull List<Bitmap> avatars, int avatarSize, int gap, int stroke, int bgColor) {
        Bitmap result = Bitmap.createBitmap(avatarSize, avatarSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(bgColor);
        int count = Math.min(4, avatars.size());
        if (count == 0) {
            return result;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        int inner = avatarSize - 2 * gap;
        if (count == 1) {
            canvas.drawBitmap(avatars.get(0), null, new Rect(gap, gap, gap + inner, gap + inner), paint);
            return result;
        }
        int tile = (inner - stroke) / 2;
        for (int i = 0; i < count; i++) {
            int column = i % 2;
            int row = count == 2 ? 0 : i / 2;
            int left = gap + column * (tile + stroke);
            int top = count == 2 ? gap + (inner - tile) / 2 : gap + row * (tile + stroke);
            if (count == 3 && i == 2) {
                // The third avatar is centred on the bottom row.
                left = gap + (inner - tile) / 2;
            }
            canvas.drawBitmap(avatars.get(i), null, new Rect(left, top, left + tile, top + tile), paint);
        }
        return result;
    }

    /**
     * Bytes held in the app's internal and external cache folders.
     */
    public static Long calcFileTotalCacheSize(@NonNull Context context) {
        return sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
    }

    /**
     * Deletes everything in the app's internal and external cache folders (the folders stay).
     */
    public static void cleanFileTotalCacheSize(@NonNull Context context) {
        deleteChildren(context.getCacheDir());
        deleteChildren(context.getExternalCacheDir());
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void deleteChildren(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteChildren(child);
            }
            child.delete();
        }
    }
}
