/*
 * An image view that covers itself with a translucent dark rectangle and a centered "NN%" label
 * while loading is under way. While percent is in [0, 1) the overlay is drawn; at 1, the default,
 * only the image is drawn. setPercent stores the value and redraws only when it differs from the
 * last value drawn. Setting an image notifies the listener, and the overlay rectangle is the
 * drawing rect inset by the shared PADDING.
 */
package com.drarezo.session.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;

import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.drarezo.util.SizeUtils;

public class LoadingImageView extends AppCompatImageView {

    public static final int LOADING_BACKGROUND_COLOR = 0x70000000;
    public static final int LOADING_TEXT_COLOR = 0xFFFFFFFF;
    /**
     * In dp, converted to pixels once in init.
     */
    public static final int LOADING_TEXT_SIZE = 16;

    /**
     * Static, so it is shared by every instance; it is an inset in pixels on each side.
     */
    public static int PADDING = 0;

    public float percent = 1;


    public Rect viewRect;
    public RectF viewRectF;


    /************************百分比*********************/
    public boolean showText = true;
    public Paint bgPaint;
    public Paint textPaint;
    public int tipTextSize = LOADING_TEXT_SIZE;
    public int offsetY;

    /**
     * Starts at -1 so that the first setPercent always differs and redraws.
     */
    public float lastDrawPercent = -1f;

    public OnLoadImageListener onLoadImageListener;

    public LoadingImageView(Context context) {
        super(context);
        init();
    }

    public LoadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * With a drawing rect of 0,0,100,80 and PADDING 4, offsetTo gives 4,4,104,84, and trimming 8
     * gives 4,4,96,76, an inset of 4 on each side.
     */
    private void updateRect() {
        getDrawingRect(viewRect);
        viewRectF.set(viewRect);

        if(PADDING != 0) {
            viewRectF.offsetTo(PADDING, PADDING);
            viewRectF.bottom -= PADDING * 2;
            viewRectF.right -= PADDING * 2;
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateRect();
    }

    @Override
    public void draw(Canvas canvas) {
        // A local copy keeps the value that is checked, drawn and stored in lastDrawPercent the
        // same, even if setPercent runs during the draw.
        float percent = this.percent;
        super.draw(canvas);
        if (percent < 1 && percent >= 0) {
            // The rect is filled here if onSizeChanged has not run yet.
            if (viewRect.width() == 0) {
                updateRect();
            }
            Log.i("IMAGE_PROCESS", "IMAGE_PROCESS:" + viewRect.width() + "," + viewRect.height());
            canvas.drawRoundRect(viewRectF, 0, 0, bgPaint);
            if (percent >= 0 && showText) {
                // The value is truncated, not rounded: 0.456 shows "45%".
                String text = (int)(percent * 100) + "%";
                float textW = textPaint.measureText(text);
                // Centered horizontally; the baseline sits offsetY below the vertical center.
                canvas.drawText(text, viewRect.centerX() - (
                        textW / 2f) , viewRect.centerY() + offsetY, textPaint);
            }
        }
        lastDrawPercent = percent;
    }

    public void init() {
        viewRect = new Rect();
        viewRectF = new RectF();
        bgPaint = new Paint();
        bgPaint.setColor(LOADING_BACKGROUND_COLOR);
        bgPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(LOADING_TEXT_COLOR);
        textPaint.setAntiAlias(true);

        int textSize = SizeUtils.dp2px(getContext(), tipTextSize);
        textPaint.setTextSize(textSize);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Ascent is negative, so leading minus ascent is the text height; for example, leading 0
        // and ascent -44 give (44-6)/2 = 19. The text size is fixed here, so changing tipTextSize
        // later has no effect.
        offsetY = (int) (Math.ceil(fontMetrics.leading - fontMetrics.ascent) - 6) / 2;
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        // A null drawable does not count as loaded; the listener runs before the image is set.
        if(onLoadImageListener != null && drawable != null) {
            onLoadImageListener.onImageLoaded();
        }
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(@DrawableRes int resId) {
        // This notifies for any resource id, with no null-style check.
        if(onLoadImageListener != null) {
            onLoadImageListener.onImageLoaded();
        }
        super.setImageResource(resId);
    }

    public void setOnLoadImageListener(OnLoadImageListener onLoadImageListener) {
        this.onLoadImageListener = onLoadImageListener;
    }

    /**
     * The range annotation is not enforced at run time; values outside [0, 1) simply draw no
     * overlay.
     */
    public void setPercent(@FloatRange(from = 0, to = 1) float percent) {
        this.percent = percent;

        // The value is compared with the last drawn value, not the last set value, so repeated
        // settings between frames can each invalidate.
        if(percent != lastDrawPercent) {
            Log.i("LoadingImageView", lastDrawPercent + "," + this.percent);
            invalidate();
        }
    }

    public interface OnLoadImageListener {
        void onImageLoaded();
    }
}
