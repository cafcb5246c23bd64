package com.branoro.livedetect.view.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.vision.face.FaceInfo;

/** Outlines the face last found, scaled from the frame it was found in to this view. */
public class FaceView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private FaceInfo face;
    private Bitmap frame;

    public FaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.YELLOW);
    }

    public void drawFace(FaceInfo face, Bitmap frame) {
        this.face = face;
        this.frame = frame;
        invalidate();
    }

    public void clearCanvas() {
        face = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (face == null || frame == null || frame.getWidth() == 0) {
            return;
        }
        float scale = getWidth() * 1f / frame.getWidth();
        canvas.drawRect(face.getLeft() * scale, face.getTop() * scale, face.getRight() * scale, face.getBottom() * scale, paint);
    }
}
