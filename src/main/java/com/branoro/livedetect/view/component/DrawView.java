package com.branoro.livedetect.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/** The target frame the face is to be held in: a square in the middle of the view, its border lit on the snapshot. */
public class DrawView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setColor(Color.WHITE);
    }

    /** The target frame, in this view's coordinates; a new Rect on each call. */
    public Rect getDetectRect() {
        int size = getWidth() * 3 / 4;
        int left = (getWidth() - size) / 2;
        int top = Math.max(0, (getHeight() - size) / 2);
        return new Rect(left, top, left + size, top + size);
    }

    public void showTakePictureColor() {
        paint.setColor(Color.GREEN);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(getDetectRect(), paint);
    }
}
