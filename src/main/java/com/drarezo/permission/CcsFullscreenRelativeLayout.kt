/*
 * A RelativeLayout that, when fitsSystemWindows is set, handles window insets itself. Its listener
 * stores each new set of insets, requests a layout only when the set differs from the stored one,
 * and returns CONSUMED, so children never see the insets. Every constructor leads into the
 * three-argument one, which installs the listener. onAttachedToWindow asks for insets if none have
 * arrived yet.
 */
package com.drarezo.permission

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import androidx.core.util.ObjectsCompat
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

class CcsFullscreenRelativeLayout : RelativeLayout {

    private var mLastInsets: WindowInsetsCompat? = null
    private var mApplyWindowInsetsListener: androidx.core.view.OnApplyWindowInsetsListener? = null

    constructor(context: Context) : this(context, null)

    private fun setWindowInsets(insets: WindowInsetsCompat): WindowInsetsCompat {
        // ObjectsCompat.equals treats null and non-null as unequal, so the first insets always
        // trigger a layout, while repeats of the same insets do not.
        if (!ObjectsCompat.equals(mLastInsets, insets)) {
            mLastInsets = insets
            requestLayout()
        }

        return WindowInsetsCompat.CONSUMED

    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (mLastInsets == null && ViewCompat.getFitsSystemWindows(this)) {
            ViewCompat.requestApplyInsets(this)
        }
    }


    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        if (ViewCompat.getFitsSystemWindows(this)) {
            if (mApplyWindowInsetsListener == null) {
                mApplyWindowInsetsListener = object : androidx.core.view.OnApplyWindowInsetsListener {
                    override fun onApplyWindowInsets(view: View, compat: WindowInsetsCompat): WindowInsetsCompat {
                        return setWindowInsets(compat)
                    }
                }
            }

            ViewCompat.setOnApplyWindowInsetsListener(this, mApplyWindowInsetsListener!!)
            // Lets content lay out under the status bar while the reported inset values stay
            // stable.
            systemUiVisibility = (SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or SYSTEM_UI_FLAG_LAYOUT_STABLE)
        } else {
            ViewCompat.setOnApplyWindowInsetsListener(this, null)
        }
    }
}
