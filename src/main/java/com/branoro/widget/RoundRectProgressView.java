package com.branoro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The download progress cover over a module's icon in the app grids; shown or hidden by its holder. */
public class RoundRectProgressView extends View {
    public RoundRectProgressView(Context context) {
        super(context);
    }

    public RoundRectProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
