package com.branoro.commonui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The module button of the app store and detail screens: a label over a bar that fills with the
 * download progress. States as ModuleUIHelper sets them: 0 normal (download/add/update), 1 downloading,
 * 3 installed (open).
 */
public class ProgressButton2 extends AppCompatTextView {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_INSTALLED = 3;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;
    private int state = STATE_NORMAL;

    public ProgressButton2(Context context) {
        this(context, null);
    }

    public ProgressButton2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        barPaint.setColor(Color.argb(0x40, 0x1E, 0x88, 0xE5));
    }

    /** Shows the download progress (0-100) and puts the button into the downloading state. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        this.state = STATE_DOWNLOADING;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setState(int state) {
        this.state = state;
        if (state != STATE_DOWNLOADING) {
            progress = 0;
        }
        invalidate();
    }

    public int getState() {
        return state;
    }

    public void setCurrentText(int resId) {
        setText(resId);
    }

    public void setCurrentText(CharSequence text) {
        setText(text);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (state == STATE_DOWNLOADING && progress > 0) {
            canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), barPaint);
        }
        super.onDraw(canvas);
    }
}
