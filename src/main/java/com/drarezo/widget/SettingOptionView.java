package com.drarezo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

/**
 * A settings row: its title (android:text), a subtitle on the right and a switch. The switch is a
 * direct child of the row, so a listener can tell the rows apart by the switch's parent id.
 */
public class SettingOptionView extends LinearLayout {
    private final TextView titleView;
    private final TextView subtitleView;
    private final SwitchCompat switchView;

    public SettingOptionView(Context context) {
        this(context, null);
    }

    public SettingOptionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding / 2, padding, padding / 2);

        titleView = new TextView(context);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        titleView.setText(a.getText(0));
        a.recycle();
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        subtitleView = new TextView(context);
        subtitleView.setVisibility(GONE);
        addView(subtitleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        switchView = new SwitchCompat(context);
        addView(switchView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // a tap on the row (its title) taps the switch, unless the row is given its own click listener
        setOnClickListener(v -> switchView.performClick());
    }

    public void setChecked(boolean checked) {
        switchView.setChecked(checked);
    }

    public boolean isChecked() {
        return switchView.isChecked();
    }

    public void toggle() {
        switchView.toggle();
    }

    public void setOnCheckedChangeListener(@Nullable CompoundButton.OnCheckedChangeListener listener) {
        switchView.setOnCheckedChangeListener(listener);
    }

    /**
     * Taps on the switch itself; the row keeps its own click listener.
     */
    public void setSwitchOnClickListener(@Nullable View.OnClickListener listener) {
        switchView.setOnClickListener(listener);
    }

    /**
     * An empty or null subtitle hides it.
     */
    public void setSubtitle(@Nullable CharSequence subtitle) {
        subtitleView.setText(subtitle);
        subtitleView.setVisibility(subtitle == null || subtitle.length() == 0 ? GONE : VISIBLE);
    }

    public void setSubtitle(@StringRes int resId) {
        setSubtitle(getContext().getString(resId));
    }

    public void setSubtitleTextColor(@ColorInt int color) {
        subtitleView.setTextColor(color);
    }

    public void setSubtitleBackground(@Nullable Drawable background) {
        subtitleView.setBackground(background);
    }

    public void setSubtitleBackground(@DrawableRes int resId) {
        setSubtitleBackground(ContextCompat.getDrawable(getContext(), resId));
    }
}
