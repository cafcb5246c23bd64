package com.drarezo.drawable;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

/**
 * The Material pull-to-refresh spinner (the arc whose trim and rotation follow a drag, then spins),
 * drawn for a parent view: androidx's CircularProgressDrawable under the name and calls the pull
 * headers use.
 */
public class MaterialProgressDrawable extends CircularProgressDrawable {
    public static final int LARGE = CircularProgressDrawable.LARGE;
    public static final int DEFAULT = CircularProgressDrawable.DEFAULT;

    private final View parent;

    public MaterialProgressDrawable(@NonNull Context context, @NonNull View parent) {
        super(context);
        this.parent = parent;
    }

    /**
     * LARGE gives the large spinner; any other value the default one.
     */
    public void updateSizes(int size) {
        setStyle(size == LARGE ? LARGE : DEFAULT);
    }

    @Override
    public void start() {
        super.start();
        parent.invalidate();
    }
}
