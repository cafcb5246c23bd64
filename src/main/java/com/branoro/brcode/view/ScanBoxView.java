package com.branoro.brcode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * The scanner's framing box over the preview: the surroundings dimmed, corner marks on the box. QR mode
 * draws a square, barcode mode a box a third as high as it is wide.
 */
public class ScanBoxView extends View {
    private final Paint maskPaint = new Paint();
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int rectWidth;
    private boolean isBarcode;
    private final Rect box = new Rect();

    public ScanBoxView(Context context) {
        this(context, null);
    }

    public ScanBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(0x60000000);
        cornerPaint.setColor(Color.GREEN);
        cornerPaint.setStyle(Paint.Style.FILL);
        rectWidth = (int) (250 * getResources().getDisplayMetrics().density);
    }

    public void setRectWidth(int rectWidth) {
        this.rectWidth = rectWidth;
        invalidate();
    }

    public void setIsBarcode(boolean isBarcode) {
        this.isBarcode = isBarcode;
        invalidate();
    }

    /**
     * The box, centred horizontally, its top a third down a view of {@code height} pixels.
     */
    public Rect getScanBoxAreaRect(int height) {
        int viewWidth = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int width = Math.min(rectWidth, viewWidth);
        int boxHeight = isBarcode ? width / 3 : width;
        int left = (viewWidth - width) / 2;
        int top = Math.max(0, (height - boxHeight) / 3);
        return new Rect(left, top, left + width, top + boxHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        box.set(getScanBoxAreaRect(getHeight()));
        int w = getWidth();
        int h = getHeight();
        canvas.drawRect(0, 0, w, box.top, maskPaint);
        canvas.drawRect(0, box.top, box.left, box.bottom, maskPaint);
        canvas.drawRect(box.right, box.top, w, box.bottom, maskPaint);
        canvas.drawRect(0, box.bottom, w, h, maskPaint);
        float len = 20 * getResources().getDisplayMetrics().density;
        float thick = 3 * getResources().getDisplayMetrics().density;
        canvas.drawRect(box.left, box.top, box.left + len, box.top + thick, cornerPaint);
        canvas.drawRect(box.left, box.top, box.left + thick, box.top + len, cornerPaint);
        canvas.drawRect(box.right - len, box.top, box.right, box.top + thick, cornerPaint);
        canvas.drawRect(box.right - thick, box.top, box.right, box.top + len, cornerPaint);
        canvas.drawRect(box.left, box.bottom - thick, box.left + len, box.bottom, cornerPaint);
        canvas.drawRect(box.left, box.bottom - len, box.left + thick, box.bottom, cornerPaint);
        canvas.drawRect(box.right - len, box.bottom - thick, box.right, box.bottom, cornerPaint);
        canvas.drawRect(box.right - thick, box.bottom - len, box.right, box.bottom, cornerPaint);
    }
}
