// Stand-in for FocusMarkerLayout of Google's CameraView sample (never published): a layer over the
// preview that shows a focus ring where the user tapped, then fades it out.
package com.google.android.cameraview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FocusMarkerLayout extends FrameLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float markerX;
    private float markerY;
    private boolean shown;

    public FocusMarkerLayout(Context context) {
        this(context, null);
    }

    public FocusMarkerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFFFFFFFF);
    }

    /** Shows the focus ring centred on (x, y) and fades it out. */
    public void focus(float x, float y) {
        markerX = x;
        markerY = y;
        shown = true;
        setAlpha(1f);
        invalidate();
        animate().alpha(0f).setStartDelay(750).setDuration(400).withEndAction(() -> {
            shown = false;
            setAlpha(1f);
            invalidate();
        }).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (shown) {
            canvas.drawCircle(markerX, markerY, 36 * getResources().getDisplayMetrics().density, paint);
        }
    }
}
