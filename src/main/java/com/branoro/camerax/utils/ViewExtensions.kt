package com.branoro.camerax.utils

import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets

/** Calls [listener] with the view and the window insets each time they are applied to it. */
fun View.setInsetsListener(listener: (view: View, windowInsets: WindowInsets) -> Unit) {
    setOnApplyWindowInsetsListener { view, windowInsets ->
        listener(view, windowInsets)
        windowInsets
    }
}

/** Keeps the view clear of a bottom system bar of [insets] pixels. */
fun View.setBottomInset(insets: Int) {
    (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
        it.bottomMargin = insets
        layoutParams = it
    }
}

/** Keeps the view clear of a right-hand system bar of [insets] pixels. */
fun View.setRightInset(insets: Int) {
    (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
        it.rightMargin = insets
        layoutParams = it
    }
}
