package com.branoro.widget.watermark;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * One tile of a watermark: the mark text (one line per '\n') in the given colour and pixel size,
 * centred in a cell that leaves insetWidth and insetHeight of space around it.
 */
public class MarkDrawable extends Drawable {
    public final String mMarkStr;
    public final int mTextColor;
    public final int mTextSize;
    public final int mInsetWidth;
    public final int mInsetHeight;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String[] lines;
    private final int textWidth;
    private final int lineHeight;

    public MarkDrawable(String markStr, int textColor, int textSize, int insetWidth, int insetHeight) {
        this.mMarkStr = markStr;
        this.mTextColor = textColor;
        this.mTextSize = textSize;
        this.mInsetWidth = insetWidth;
        this.mInsetHeight = insetHeight;
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        lines = markStr == null ? new String[0] : markStr.split("\n");
        float widest = 0;
        for (String line : lines) {
            widest = Math.max(widest, paint.measureText(line));
        }
        textWidth = (int) Math.ceil(widest);
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        lineHeight = metrics.descent - metrics.ascent;
    }

    @Override
    public int getIntrinsicWidth() {
        return Math.max(1, textWidth + mInsetWidth);
    }

    @Override
    public int getIntrinsicHeight() {
        return Math.max(1, lineHeight * lines.length + mInsetHeight);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        float top = bounds.exactCenterY() - lineHeight * lines.length / 2f - paint.getFontMetricsInt().ascent;
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], bounds.exactCenterX(), top + i * lineHeight, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
