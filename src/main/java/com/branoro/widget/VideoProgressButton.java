/*
 * Shows a video download's state as an image. setProcess maps a fraction to START, PROGRESS or
 * COMPLETE, and refresh swaps the image to match, using a circular progress drawable that is made
 * the first time it is needed. draw then overlays the whole-number percentage, centred on the
 * bounds captured in onSizeChanged. setState sets the state directly without touching the stored
 * fraction.
 */
package com.branoro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.annotation.FloatRange;
import androidx.appcompat.widget.AppCompatImageView;

import com.branoro.connect.R;

public class VideoProgressButton extends AppCompatImageView {
    public enum STATE {
        START, PROGRESS, COMPLETE, ERROR,
    }

    public int textSize;
    public int offsetY;
    public int strokeWidth;
    public Paint textPaint;
    public int tipTextSize = LOADING_TEXT_SIZE;
    public boolean showText = true;

    public static final int LOADING_TEXT_SIZE = 16;
    public static final int LOADING_TEXT_COLOR = Color.WHITE;

    public VideoProgressButton(Context context) {
        super(context);
        init(context);
    }


    public VideoProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    public static int dip2px(Context context, float dipValue) {
        try {
            final float scale = context.getResources().getDisplayMetrics().density;
            // Adding 0.5 before truncating rounds to the nearest pixel: 4 dp at density 2.0 gives
            // 8.5, so 8, and at density 1.5 gives 6.5, so 6. If the resources cannot be read, the
            // dp value is returned unscaled.
            return (int) (dipValue * scale + (float) 0.5);
        } catch (Exception e) {
            e.printStackTrace();
            return (int) dipValue;
        }
    }

    private void init(Context context) {
        strokeWidth = dip2px(context, 4);
        // tipTextSize already holds its default of 16 here, because field initializers run before
        // the constructor body; changing it later does not resize textPaint.
        textSize = dip2px(context, tipTextSize);
        textPaint = new Paint();
        textPaint.setColor(LOADING_TEXT_COLOR);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // ascent is negative, so leading minus ascent is the text height above the baseline. For
        // example, ascent -30 and leading 0 give (30 - 6) / 2 = 12 by integer division, and this
        // moves the baseline down so the digits sit roughly centred.
        offsetY = (int) (Math.ceil(fontMetrics.leading - fontMetrics.ascent) - 6) / 2;
    }

    public int startDrawableRes = R.drawable.chat_video_download;
    public int completeDrawableRes = R.drawable.chat_video_play;
    public int strokeColor = Color.WHITE;

    public Rect bounds;
    public STATE curState = STATE.START;

    public CircularProgressDrawable progressDrawable;

    public float process = 0;

    /**
     * START and COMPLETE overwrite process with 0 and 1; ERROR matches no case, so the image and
     * process stay unchanged.
     */
    private void refresh() {
        switch (curState) {
            case START:
                process = 0;
                setImageResource(startDrawableRes);
                break;
            case COMPLETE:
                process = 1;
                setImageResource(completeDrawableRes);
                break;
            case PROGRESS:
                if (progressDrawable == null) {
                    // The drawable takes the measured width at the moment it is first created and
                    // is reused after that, so later size changes do not reach it.
                    progressDrawable = new CircularProgressDrawable(getMeasuredWidth(), strokeWidth, strokeColor);
                }
                progressDrawable.setProcess(process);
                setImageDrawable(progressDrawable);
                progressDrawable.invalidateSelf();
                break;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Text is drawn only in PROGRESS, and bounds must have been set by onSizeChanged before
        // the first such draw.
        if (curState != STATE.PROGRESS) return;
        if (process >= 0 && process < 1 && showText) {
            // The percentage is truncated, so 0.457 shows as 45%.
            String percentStr = (int) (process * 100) + "%";
            float textWidth = textPaint.measureText(percentStr);
            canvas.drawText(percentStr, bounds.centerX() - textWidth / 2, bounds.centerY() + offsetY, textPaint);
        }
    }

    public VideoProgressButton.STATE getState() {
        return curState;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds = new Rect();
        getDrawingRect(bounds);
    }

    public void setProcess(@FloatRange(from = 0, to = 1) float process) {
        this.process = process;
        // Exactly 0 means START and 1 or more means COMPLETE; a negative value matches no branch,
        // so the previous state is kept while process still takes the new value.
        if (process == 0) {
            curState = STATE.START;
        } else if (process > 0 && process < 1) {
            curState = STATE.PROGRESS;
        } else if (process >= 1) {
            curState = STATE.COMPLETE;
        }
        refresh();
    }

    /**
     * Setting PROGRESS directly keeps the current process, while START and COMPLETE reset it in
     * refresh.
     */
    public void setState(VideoProgressButton.STATE state) {
        this.curState = state;
        refresh();
    }
}
