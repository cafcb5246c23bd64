package com.branoro.glide;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * An image placeholder with a line of text under it (an expired or unreadable image): the image is
 * centred, the text drawn below it in the given colour and pixel size.
 */
public class ImImageTextDrawable extends Drawable {
    private static final int TEXT_GAP = 8;

    private final Drawable drawable;
    private final String text;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ImImageTextDrawable(@Nullable Drawable drawable, @Nullable String text, int textColor, int textSize) {
        this.drawable = drawable;
        this.text = text == null ? "" : text;
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    private int imageWidth() {
        return drawable == null ? 0 : Math.max(0, drawable.getIntrinsicWidth());
    }

    private int imageHeight() {
        return drawable == null ? 0 : Math.max(0, drawable.getIntrinsicHeight());
    }

    private int textHeight() {
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        return metrics.descent - metrics.ascent;
    }

    @Override
    public int getIntrinsicWidth() {
        return Math.max(imageWidth(), (int) Math.ceil(paint.measureText(text)));
    }

    @Override
    public int getIntrinsicHeight() {
        return imageHeight() + TEXT_GAP + textHeight();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        int contentHeight = getIntrinsicHeight();
        int top = bounds.top + Math.max(0, (bounds.height() - contentHeight) / 2);
        if (drawable != null) {
            int left = bounds.left + (bounds.width() - imageWidth()) / 2;
            drawable.setBounds(left, top, left + imageWidth(), top + imageHeight());
            drawable.draw(canvas);
        }
        float baseline = top + imageHeight() + TEXT_GAP - paint.getFontMetricsInt().ascent;
        canvas.drawText(text, bounds.exactCenterX(), baseline, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        if (drawable != null) {
            drawable.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        if (drawable != null) {
            drawable.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
