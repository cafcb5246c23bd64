package com.branoro.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.ViewSwitcher;

/** A dialog that switches between a loading view (child 0) and its confirm view. */
public class SimpleConfirmDialog extends Dialog {
    private final ViewSwitcher mViewSwitcher;

    public SimpleConfirmDialog(Context context) {
        super(context);
        mViewSwitcher = new ViewSwitcher(context);
        setContentView(mViewSwitcher);
    }

    public ViewSwitcher getmViewSwitcher() {
        return mViewSwitcher;
    }
}
