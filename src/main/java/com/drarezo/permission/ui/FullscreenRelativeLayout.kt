/*
 * A RelativeLayout that, when fitsSystemWindows is set, installs an inset listener. The listener
 * keeps the last insets, requests a layout only when they change, and returns CONSUMED so children
 * never receive them. onAttachedToWindow requests insets while none are stored yet, so the
 * listener runs at least once after attachment.
 */
package com.drarezo.permission.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import androidx.core.util.ObjectsCompat
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

class FullscreenRelativeLayout : RelativeLayout {

    private var lastInsets: WindowInsetsCompat? = null
    private var applyWindowInsetsListener: androidx.core.view.OnApplyWindowInsetsListener? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        if (ViewCompat.getFitsSystemWindows(this)) {
            if (applyWindowInsetsListener == null) {
                applyWindowInsetsListener = androidx.core.view.OnApplyWindowInsetsListener { _,
                                                                          insets ->
                    if (!ObjectsCompat.equals(lastInsets, insets)) {
                        lastInsets = insets
                        requestLayout()
                    }
                    WindowInsetsCompat.CONSUMED
                }
            }
            ViewCompat.setOnApplyWindowInsetsListener(this, applyWindowInsetsListener!!)
            // Content is laid out under the status bar with stable inset values.
            systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or SYSTEM_UI_FLAG_LAYOUT_STABLE)
        } else {
            // Clears any listener so insets follow the default RelativeLayout handling.
            ViewCompat.setOnApplyWindowInsetsListener(this, null)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (lastInsets == null && ViewCompat.getFitsSystemWindows(this)) {
            ViewCompat.requestApplyInsets(this)
        }
    }
}
