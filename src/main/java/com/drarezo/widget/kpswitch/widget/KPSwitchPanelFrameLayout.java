package com.drarezo.widget.kpswitch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The chat screen's panel root (JKeyboardPanelSwitch's panel layout, kept under the app's package): the
 * frame that holds the add, gallery and sticker panels below the input bar. V5ChatActivity shows and hides
 * it itself when a panel button is pressed or the text box takes the focus.
 */
public class KPSwitchPanelFrameLayout extends FrameLayout {
    public KPSwitchPanelFrameLayout(Context context) {
        super(context);
    }

    public KPSwitchPanelFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KPSwitchPanelFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
