package com.drarezo.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

/** The app's button (its look comes from the theme's button style); dimmed while disabled. */
public class McButton extends AppCompatButton {
    public McButton(Context context) {
        super(context);
    }

    public McButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public McButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.5f);
    }

    /** The fill of the button (the role badges colour it per role). */
    public void setSelectedBackgroundColor(int color) {
        setBackgroundColor(color);
    }
}
