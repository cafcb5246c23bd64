/*
 * An ImageView that tiles a bitmap background sideways. A BitmapDrawable passed to
 * setBackgroundDrawable gets its horizontal tile mode set to REPEAT before the view stores it, so
 * a narrow image repeats across the full width. Any other drawable passes through unchanged.
 */
package com.branoro.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

public class WaveView extends ImageView {
    public WaveView(Context context) {
        super(context);
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        if (background instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) background;
            // Only the X axis is changed; the vertical tile mode stays as the drawable already had
            // it.
            bitmapDrawable.setTileModeX(Shader.TileMode.REPEAT);
        }
        super.setBackgroundDrawable(background);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WaveView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
