package com.drarezo.base;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * A content root that BaseActivity uses as the toolbar's CoordinatorLayout itself instead of
 * wrapping it in a new one: the generated app bar is added as its first child.
 */
public class MergeLayout extends CoordinatorLayout {
    public MergeLayout(@NonNull Context context) {
        super(context);
    }

    public MergeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MergeLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
