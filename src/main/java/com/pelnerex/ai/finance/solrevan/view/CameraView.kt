/*
 * Camera preview view sized around a square target area. Setting positionRect keeps only the
 * rect's vertical center and builds a square of 80% of the screen width, centered horizontally at
 * that height. It then sets margins and size so the preview, with a 0.75 width-to-height ratio, is
 * as wide as the square, taller than it, and vertically centered on it.
 */
package com.pelnerex.ai.finance.solrevan.view

import android.app.Activity
import android.content.Context
import android.graphics.RectF
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.ViewGroup

import com.galrira.record.video.view.RecordVideoView

class CameraView : RecordVideoView {

    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attr: AttributeSet?) : this(context, attr, 0)
    constructor(context: Context, attr: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attr,
        defStyleAttr
    )

    private var width: Int = 0
    private var height: Int = 0
    private var aspectRatio: Double = 0.75 // 480/640

    var positionRect: RectF? = null
        set(value) {
            if (value == null) return
            val ry = (value.bottom + value.top) / 2

            // The view's context must be an Activity, or this cast throws.
            val activity = context as Activity
            val metrics = DisplayMetrics()
            activity.windowManager.defaultDisplay.getMetrics(metrics)
            val widthPixels = metrics.widthPixels.toFloat()

            // half of 80% of the screen width
            val realRadius = 0.8f * widthPixels / 2

            val rx = widthPixels / 2f

            field = RectF(
                rx - realRadius,
                ry - realRadius,
                rx + realRadius,
                ry + realRadius
            )

            field?.let {
                if (aspectRatio == 0.0) {
                    return
                }
                val layoutParams = layoutParams as ViewGroup.MarginLayoutParams
                width = (it.right - it.left).toInt()
                height = (width.times(1.0f) / aspectRatio).toInt()
                layoutParams.leftMargin = it.left.toInt()
                // Example: on a 1080 px screen the square is 864 px, height becomes 864 / 0.75 =
                // 1152, and the top margin is the square's top minus 144, centering it.
                layoutParams.topMargin = (it.top - (height - width) / 2).toInt()
                layoutParams.width = width
                layoutParams.height = height
                requestLayout()
            }
        }

}
