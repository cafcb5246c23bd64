package com.drarezo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame whose children are clipped to a shape. The shape is the path {@link #drawPath} builds for the
 * current size (a rounded rectangle here; subclasses such as ChatBubbleLayout give their own outline).
 */
public class ShapeLayout extends FrameLayout {
    public final Path shapePath = new Path();
    public float borderWidth;
    public float maskPadding;
    public float radius;
    /** When set, the children are drawn unclipped (picture and sticker cells). */
    public boolean disableShape;

    public ShapeLayout(Context context) {
        this(context, null);
    }

    public ShapeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShapeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDisableShape(boolean disableShape) {
        this.disableShape = disableShape;
        invalidate();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        if (disableShape) {
            super.dispatchDraw(canvas);
            return;
        }
        // The path is built again on each draw, so changed radii show on the next invalidate().
        drawPath(shapePath, getWidth(), getHeight(), borderWidth, maskPadding, radius);
        int save = canvas.save();
        canvas.clipPath(shapePath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }

    public void drawPath(Path path, int width, int height, float borderWidth, float maskPadding, float radius) {
        path.reset();
        float inset = borderWidth + maskPadding;
        path.addRoundRect(new RectF(inset, inset, width - inset, height - inset), radius, radius, Path.Direction.CW);
    }
}
