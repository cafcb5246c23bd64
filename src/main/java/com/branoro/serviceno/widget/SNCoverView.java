package com.branoro.serviceno.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** The cover picture of a service-number news card (an image view that crops to its bounds). */
public class SNCoverView extends AppCompatImageView {

    public SNCoverView(Context context) {
        this(context, null);
    }

    public SNCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }
}
