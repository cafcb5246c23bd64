/*
 * A pull-to-refresh header for the SmartRefreshLayout API that stacks a Lottie animation above an
 * optional status label. Construction reads styled attributes for the animation, its size, the
 * label texts and style, and the finish delay. While the user drags, the pull percent scrubs the
 * animation frame by frame. When refreshing starts the animation plays, and onFinish stops it,
 * shows the success or failure text and returns the delay. State changes swap the label between
 * the pull, release and refreshing texts.
 */
package com.drarezo.widget.pullrefresh.header

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.airbnb.lottie.LottieAnimationView
import com.drarezo.ui.R
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshKernel
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.constant.SpinnerStyle

class LottiePullRefreshHeader @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = R.attr.lottiePullRefreshHeaderStyle) : LinearLayoutCompat(context, attrs, defStyleAttr), RefreshHeader {
    val mHeaderText: AppCompatTextView = AppCompatTextView(context)
    val mAnimView: LottieAnimationView = LottieAnimationView(context)

    var mPullDownText: String? = null
    var mRefreshingText: String? = null
    var mReleaseText: String? = null
    var mSuccessText: String? = null
    var mFailedText: String? = null

    var mFinishDelay: Int = 0

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        // Values come from the XML attributes first, then from the style named by defStyleAttr in
        // the theme; no default style resource is given.
        val array = context.obtainStyledAttributes(attrs, R.styleable.LottiePullRefreshHeader, defStyleAttr, 0)
        if (array.hasValue(R.styleable.LottiePullRefreshHeader_lottie_rawRes)) {
            mAnimView.setAnimation(array.getResourceId(R.styleable.LottiePullRefreshHeader_lottie_rawRes, 0))
            // Infinite repeat is set only when an animation resource is supplied, so the
            // refreshing animation loops until onFinish cancels it.
            mAnimView.repeatCount = ValueAnimator.INFINITE
        }
        // Without lottie_width or lottie_height the size defaults to 0 px, so the animation view
        // is added with zero size and cannot be seen.
        val animWidth = array.getDimensionPixelSize(R.styleable.LottiePullRefreshHeader_lottie_width, 0)
        val animHeight = array.getDimensionPixelSize(R.styleable.LottiePullRefreshHeader_lottie_height, 0)
        mPullDownText = array.getString(R.styleable.LottiePullRefreshHeader_pullDownText)
        mRefreshingText = array.getString(R.styleable.LottiePullRefreshHeader_refreshingText)
        mReleaseText = array.getString(R.styleable.LottiePullRefreshHeader_releaseText)
        mSuccessText = array.getString(R.styleable.LottiePullRefreshHeader_successText)
        mFailedText = array.getString(R.styleable.LottiePullRefreshHeader_failedText)
        val showText = array.getBoolean(R.styleable.LottiePullRefreshHeader_showText, true)
        val textColor = array.getColor(R.styleable.LottiePullRefreshHeader_android_textColor, Color.BLACK)
        val textSize = array.getDimensionPixelSize(R.styleable.LottiePullRefreshHeader_android_textSize, 36)
        // The delay is in milliseconds and defaults to 500; onFinish hands it back to the layout.
        mFinishDelay = array.getInteger(R.styleable.LottiePullRefreshHeader_finishDelay, 500)
        array.recycle()
        // The animation is added first, so in this vertical layout it sits above the label.
        addView(mAnimView, LayoutParams(animWidth, animHeight))
        addView(mHeaderText, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        mHeaderText.visibility = if (showText) View.VISIBLE else View.GONE
        mHeaderText.setTextColor(textColor)
        mHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize.toFloat())
    }


    override fun getView(): View {
        return this
    }

    override fun getSpinnerStyle(): SpinnerStyle {
        return SpinnerStyle.Translate
    }

    override fun setPrimaryColors(@ColorInt vararg colors: Int) {

    }

    override fun onInitialized(kernel: RefreshKernel, height: Int, maxDragHeight: Int) {

    }

    override fun onMoving(isDragging: Boolean, percent: Float, offset: Int, height: Int, maxDragHeight: Int) {
        // The percent is the pull distance relative to the header height, so being halfway to the
        // trigger point (0.5) shows the middle frame.
        mAnimView.progress = percent
    }

    override fun onReleased(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {
    }

    override fun onStartAnimator(layout: RefreshLayout, height: Int, maxDragHeight: Int) {
        mAnimView.playAnimation()
    }

    /**
     * The returned delay keeps the success or failure text visible for mFinishDelay ms before the
     * layout continues.
     */
    override fun onFinish(layout: RefreshLayout, success: Boolean): Int {
        mAnimView.cancelAnimation()
        if (success) {
            mHeaderText.text = mSuccessText
        } else {
            mHeaderText.text = mFailedText
        }
        return mFinishDelay
    }

    override fun onHorizontalDrag(percentX: Float, offsetX: Int, offsetMax: Int) {

    }

    override fun isSupportHorizontalDrag(): Boolean {
        return false
    }

    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        when (newState) {
            // None shares the pull-down text, which resets the label for the next pull after a
            // finished refresh; states in the else branch leave the current text, such as the
            // result set by onFinish.
            RefreshState.None,
            RefreshState.PullDownToRefresh -> {
                mHeaderText.text = mPullDownText
            }
            RefreshState.Refreshing -> {
                mHeaderText.text = mRefreshingText
            }
            RefreshState.ReleaseToRefresh -> {
                mHeaderText.text = mReleaseText
            }
            else -> {
            }
        }
    }
}
