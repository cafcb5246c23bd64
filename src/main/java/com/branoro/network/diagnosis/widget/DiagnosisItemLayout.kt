/*
 * A FrameLayout that inflates one diagnosis row and switches it between four looks: default
 * (loading text shown, icon hidden), loading (spinning icon), normal and error (status icons).
 * Each state setter sets the title colour, the icon, the animation and then visibility. One lazily
 * built RotateAnimation is shared by every setter: only setLoading attaches and starts it, while
 * the others reset it and detach it from the icon.
 */
package com.branoro.network.diagnosis.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat
import com.branoro.network.diagnosis.R
import com.branoro.network.diagnosis.databinding.LayoutItemDiagnosisBinding

/**
 * 自定义Item View
 */
class DiagnosisItemLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * Spins about the view's own centre (0.5 of its width and height), one full turn every 700 ms,
     * at constant speed, repeating without end.
     */
    private val loadingAnimation: RotateAnimation by lazy {
        RotateAnimation(
            0f,
            360f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        ).apply {
            duration = 700
            interpolator = LinearInterpolator()
            repeatMode = Animation.RESTART
            repeatCount = Animation.INFINITE
        }
    }

    /**
     * Inflated without a parent; init adds the root with match-parent width and wrap-content
     * height.
     */
    private val itemLayout: LayoutItemDiagnosisBinding by lazy {
        LayoutItemDiagnosisBinding.inflate(LayoutInflater.from(context))
    }

    init {
        addView(itemLayout.root, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
    }

    private fun setImage(@DrawableRes id: Int) {
        itemLayout.ivDiagnosisStatus.setImageDrawable(ResourcesCompat.getDrawable(resources, id, null))
    }

    private fun setTitleColor(@ColorRes colorRes: Int) {
        itemLayout.tvDiagnosisTitle.setTextColor(ResourcesCompat.getColor(resources, colorRes, null))
    }

    fun setContent(content: CharSequence) {
        itemLayout.tvDiagnosisContent.text = content
    }

    /**
     * Keeps whatever icon drawable was last set, but hides it and shows the loading text instead.
     */
    fun setDefault() {
        setTitleColor(R.color.color_text_title)
        loadingAnimation.reset()
        itemLayout.ivDiagnosisStatus.animation = null
        itemLayout.ivDiagnosisStatus.visibility = View.GONE
        itemLayout.tvDiagnosisLoading.visibility = View.VISIBLE
    }

    fun setError() {
        setTitleColor(R.color.color_text_error)
        setImage(R.drawable.p_diagnosis_abnormal)
        loadingAnimation.reset()
        itemLayout.ivDiagnosisStatus.animation = null
        itemLayout.tvDiagnosisLoading.visibility = View.GONE
        itemLayout.ivDiagnosisStatus.visibility = View.VISIBLE
    }

    fun setLoading() {
        setTitleColor(R.color.color_text_title)
        setImage(R.drawable.p_diagnosis_loading)
        // The animation is attached before start() so that it runs on the status icon.
        itemLayout.ivDiagnosisStatus.animation = loadingAnimation
        loadingAnimation.start()
        itemLayout.tvDiagnosisLoading.visibility = View.GONE
        itemLayout.ivDiagnosisStatus.visibility = View.VISIBLE
    }

    fun setNormal() {
        setTitleColor(R.color.color_text_title)
        setImage(R.drawable.p_diagnosis_normal)
        loadingAnimation.reset()
        itemLayout.ivDiagnosisStatus.animation = null
        itemLayout.ivDiagnosisStatus.visibility = View.VISIBLE
        itemLayout.tvDiagnosisLoading.visibility = View.GONE
    }

    /**
     * Setting a title always switches the row to the normal state, so any other state must be set
     * after this call.
     */
    fun setTitle(title: CharSequence) {
        itemLayout.tvDiagnosisTitle.text = title
        setNormal()
    }
}
