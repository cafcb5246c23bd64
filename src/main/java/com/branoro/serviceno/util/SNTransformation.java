/*
 * A Glide transformation that redraws a bitmap with rounded corners. The constructor converts the
 * radius from dp to pixels once. transform copies the source at full size into a pooled ARGB_8888
 * bitmap, clears it, and paints only a rounded rectangle inset by inset pixels. When target
 * dimensions are set, the corner radius is scaled so it stays in proportion on a larger or smaller
 * source.
 */
package com.branoro.serviceno.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.drarezo.util.SizeUtils;
import com.branoro.commonui.CommonApplication;

import java.security.MessageDigest;

public class SNTransformation implements Transformation<Bitmap> {

    /**
     * Default corner radius in dp, used by the single-argument constructor.
     */
    public static final int RADIUS_DP = 19;

    public BitmapPool bitmapPool;
    public int targetWidth;
    public int targetHeight;
    public int radius;
    public int diameter;
    public int inset;


    public SNTransformation(Context context) {
        // The default keeps the full source size with no inset; with zero targets the scale below
        // stays at 1, so the radius is used as given.
        this(Glide.get(context).getBitmapPool(), RADIUS_DP, 0, 0, 0);
    }

    public SNTransformation(Context context, int radius, int inset, int targetWidth, int targetHeight) {
        this(Glide.get(context).getBitmapPool(), radius, inset, targetWidth, targetHeight);
    }

    public SNTransformation(BitmapPool bitmapPool, int radius, int inset, int targetWidth, int targetHeight) {
        this.bitmapPool = bitmapPool;
        // Converted through SizeUtils.dp2px with the application context, not with any context
        // passed to a constructor.
        this.radius = SizeUtils.dp2px(CommonApplication.getAppContext(), radius);
        this.diameter = this.radius * 2;
        this.inset = inset;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
    }

    @Override
    @NonNull
    public Resource<Bitmap> transform(@NonNull Context context, @NonNull Resource<Bitmap> resource, int outWidth, int outHeight) {
        try {

            Bitmap source = resource.get();

            int width = source.getWidth();
            int height = source.getHeight();

            float scale = 1;
            try {
                // A zero target keeps the scale at 1. Otherwise, e.g. a 400x300 source with a
                // 200x200 target gives min(2.0, 1.5) = 1.5, enlarging the corner radius to match
                // the larger source.
                scale = (targetWidth > 0 && targetHeight > 0) ? Math.min((1.0f * width / targetWidth), (1.0f * height / targetHeight)) : 1;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The output keeps the source's width and height, and a new bitmap is created when the
            // pool supplies none.
            Bitmap result = bitmapPool.get(width, height, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // On a canvas of the same size, the CLAMP shader maps each source pixel to the same
            // coordinates, so the rounded rectangle shows the matching part of the source.
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            // Pixels outside this rectangle stay transparent; for example, inset 4 on a 100x80
            // source draws within (4, 4, 96, 76).
            RectF rect = new RectF(inset, inset, width - inset, height - inset);
            // Clearing is needed because a pooled bitmap may still hold an earlier image in the
            // corners and margins.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            canvas.drawRoundRect(rect, radius * scale, radius * scale, paint);
            // Wrapping the result with the pool lets Glide return the bitmap to the pool when the
            // resource is released.
            return BitmapResource.obtain(result, bitmapPool);
        } catch (Throwable e) {
        }
        return null;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
    }
}
