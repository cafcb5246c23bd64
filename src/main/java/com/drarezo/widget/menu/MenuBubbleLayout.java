package com.drarezo.widget.menu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.FrameLayout;

/**
 * A bubble behind the popup menu: a rounded rectangle with a triangle on one side that points at
 * the anchor. Direction is the side the triangle sits on: 0 left, 1 top, 2 right, 3 bottom. The
 * triangle is drawn inside the padding, centred on its side and moved by the triangle offset.
 */
public class MenuBubbleLayout extends FrameLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private int direction;
    private int radius;
    private int triangleOffset;

    public MenuBubbleLayout(Context context) {
        super(context);
        setWillNotDraw(false);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setDirection(int direction) {
        this.direction = direction;
        invalidate();
    }

    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    public void setTriangleOffset(int triangleOffset) {
        this.triangleOffset = triangleOffset;
        invalidate();
    }

    /** The colour fills the bubble shape instead of the whole view. */
    @Override
    public void setBackgroundColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // The triangle takes half the padding on its side; the body fills the rest.
        int left = direction == 0 ? getPaddingLeft() / 2 : 0;
        int top = direction == 1 ? getPaddingTop() / 2 : 0;
        int right = direction == 2 ? w - getPaddingRight() / 2 : w;
        int bottom = direction == 3 ? h - getPaddingBottom() / 2 : h;
        rect.set(left, top, right, bottom);
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        float cx = w / 2f + triangleOffset;
        float cy = h / 2f + triangleOffset;
        switch (direction) {
            case 0:
                path.moveTo(left, cy - left);
                path.lineTo(0, cy);
                path.lineTo(left, cy + left);
                break;
            case 1:
                path.moveTo(cx - top, top);
                path.lineTo(cx, 0);
                path.lineTo(cx + top, top);
                break;
            case 2:
                path.moveTo(right, cy - (w - right));
                path.lineTo(w, cy);
                path.lineTo(right, cy + (w - right));
                break;
            case 3:
                path.moveTo(cx - (h - bottom), bottom);
                path.lineTo(cx, h);
                path.lineTo(cx + (h - bottom), bottom);
                break;
            default:
                break;
        }
        path.close();
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}
