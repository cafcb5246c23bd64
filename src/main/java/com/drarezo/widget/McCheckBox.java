package com.drarezo.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * The app's check box. With enableToggleOnClick(false) a tap no longer flips it by itself (the
 * owner sets the state); OnCheckChangeListener hears every change of the checked state.
 */
public class McCheckBox extends AppCompatCheckBox {

    public interface OnCheckChangeListener {
        void onCheckChanged(McCheckBox checkBox, boolean checked);
    }

    private boolean toggleOnClick = true;
    private OnCheckChangeListener checkChangeListener;

    public McCheckBox(Context context) {
        super(context);
    }

    public McCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public McCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void enableToggleOnClick(boolean enable) {
        this.toggleOnClick = enable;
    }

    @Override
    public void toggle() {
        if (toggleOnClick) {
            super.toggle();
        }
    }

    public void setOnCheckChangeListener(OnCheckChangeListener listener) {
        this.checkChangeListener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        if (changed && checkChangeListener != null) {
            checkChangeListener.onCheckChanged(this, checked);
        }
    }
}
