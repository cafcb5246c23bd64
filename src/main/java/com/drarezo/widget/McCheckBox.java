package com.drarezo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * A check box drawn by its image (the drawable's state_checked); a click toggles it and tells
 * the listener.
 */
public class McCheckBox extends AppCompatImageView implements Checkable {
    public interface OnCheckChangeListener {
        void onCheckedChanged(McCheckBox checkBox, boolean checked);
    }

    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};

    private boolean checked;
    private boolean toggleOnClick = true;
    private OnCheckChangeListener listener;

    public McCheckBox(Context context) {
        this(context, null);
    }

    public McCheckBox(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        // A box given no image by its layout shows the app's own, so its state can be seen.
        if (getDrawable() == null) {
            setImageResource(com.branoro.connect.R.drawable.mc_selector_checkbox);
        }
    }

    @Override
    public boolean performClick() {
        if (toggleOnClick) {
            toggle();
        }
        return super.performClick();
    }

    /** With false, a click no longer flips the box; its owner sets the state. */
    public void enableToggleOnClick(boolean enable) {
        this.toggleOnClick = enable;
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        refreshDrawableState();
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    public void setOnCheckChangeListener(@Nullable OnCheckChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE);
        }
        return state;
    }
}
