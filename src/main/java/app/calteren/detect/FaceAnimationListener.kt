/*
 * Feeds each animated float into the FaceDetectionView as its scan offset, sets the scan
 * direction, then redraws the view.
 */
package app.calteren.detect

import android.animation.ValueAnimator
import com.pelnerex.ai.finance.solrevan.view.FaceDetectionView

class FaceAnimationListener(private val animator: ValueAnimator, private val view: FaceDetectionView) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animator: ValueAnimator) {
        val value = this.animator.animatedValue as Float
        view.setScanOffset(value)
        // 判断扫描线移动方向
        view.setReverseScan(animator.animatedFraction > 0.5)
        view.invalidate()
    }
}
