/*
 * Pairs a window's root view, held weakly so this record does not keep it alive, with its layout
 * params.
 */
package com.networkbench.agent.impl.h.view;

import android.view.View;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

public class WindowInfo {
    public WeakReference<View> viewRef;
    public WindowManager.LayoutParams layoutParams;

    public WindowInfo(View view, WindowManager.LayoutParams layoutParams) {
        this.viewRef = new WeakReference<>(view);
        this.layoutParams = layoutParams;
    }
}
