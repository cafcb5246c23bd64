/*
 * Shows a square corner target that slides in from the bottom-right while a SwipeBackLayout is
 * swiped, and minimises the page into a FloatButton when a drag is released inside it. attach adds
 * the view to the layout's root, registers it for swipe callbacks and installs a touch listener.
 * onSwipeLayoutScroll moves the view in with the swipe, the touch listener changes its look while
 * the finger is in the corner, and a release there calls onCornerHit. The layout's tag is shared
 * state: once it is true, scroll tracking and touch handling both stop. attachWindow instead hosts
 * the view in an overlay window, where showInWindow and hideInWindow slide it in and out.
 */
package com.drarezo.appbrand

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.drawable.ScaleDrawable
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.bumptech.glide.Glide
import com.exmidea.R
import com.drarezo.base.swipebackhelper.SwipeBackLayout
import com.drarezo.util.RomUtils

import app.appbrand.CornerHitListener
import app.base.swipe.listener.SwipeListener

class FloatCorner : FrameLayout, SwipeListener, CornerHitListener, ViewTreeObserver.OnGlobalLayoutListener {
    private val description: TextView
    /**
     * Side of the square corner view in pixels. The constructor's local size is the smaller inner
     * button side and does not change this field.
     */
    val size: Int
    private val floatButton: FloatButton
    /**
     * These start from the display metrics and are replaced by the content view's right and bottom
     * edges on each global layout.
     */
    private var screenWidth = 0f
    private var screenHeight = 0f
    private var mOnCornerHitListener: CornerHitListener? = null
    /**
     * Extras passed to attach. onCornerHit needs them to create the FloatButton and skips that
     * step when they are null.
     */
    internal var bundle: Bundle? = null
        private set
    private var author: SwipeBackLayout? = null

    constructor(context: Context) : super(context) {
        size = context.resources.getDimensionPixelSize(R.dimen.mc_px_165)
        screenWidth = context.resources.displayMetrics.widthPixels.toFloat()
        screenHeight = context.resources.displayMetrics.heightPixels.toFloat()
        // The tint only lasts until attach, which clears the color filter.
        val drawable = ContextCompat.getDrawable(context, com.branoro.connect.R.drawable.p_appbrand_float_corner_scale_bg)
        drawable?.setColorFilter(ContextCompat.getColor(context, R.color.R06), PorterDuff.Mode.SRC_IN)
        setBackgroundDrawable(drawable)
        id = com.branoro.connect.R.id.p_appbrand_float_corner
        val fb = FloatButton(context)
        // 20% of full opacity, 255 * 0.2 = 51.
        fb.background.alpha = (255 * 0.2f).toInt()
        val padding = context.resources.getDimensionPixelSize(R.dimen.mc_px_6)
        fb.setPadding(padding, padding, padding, padding)
        fb.elevation = 0f
        floatButton = fb
        val size = context.resources.getDimensionPixelSize(R.dimen.mc_px_42)
        val layout = android.widget.LinearLayout.LayoutParams(size, size)
        layout.gravity = Gravity.CENTER_HORIZONTAL
        val ll = LinearLayout(context)
        ll.orientation = android.widget.LinearLayout.VERTICAL
        val description = TextView(context)
        description.setTextColor(Color.WHITE)
        description.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        description.setPadding(0, context.resources.getDimensionPixelSize(R.dimen.mc_px_10), 0, 0)
        this.description = description
        ll.addView(floatButton, layout)
        ll.addView(this.description, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        addView(ll, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    /**
     * Call once per layout, before any swipe. The background must be a ScaleDrawable, or the touch
     * listener's cast throws when the listener is created.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun attach(author: SwipeBackLayout, bundle: Bundle) {
        this.author = author
        this.bundle = bundle
        val icon = bundle.getString("appBrandIcon")
        background?.let {
            DrawableCompat.clearColorFilter(it)
        }
        description.setText(com.branoro.connect.R.string.p_appbrand_minimize)
        Glide.with(this).load(com.branoro.connect.R.drawable.p_appbrand_minimize_icon).into(floatButton.iconView)
        author.addSwipeListener(this)
        val params = LayoutParams(size, size)
        (author.rootView as ViewGroup).addView(this, 1, params)
        // With no gravity the view sits at the root's top-left, so a translation by the full
        // screen size parks it past the bottom-right edge.
        translationX = screenWidth
        translationY = screenHeight
        author.setOnTouchListener(object : OnTouchListener {
            // Starts true and flips to false while the finger is in the corner, so the enlarge,
            // icon swap and haptic happen once per entry.
            var expanded = true
            val scaleDrawable = background as ScaleDrawable

            // True when the point lies inside the bottom-right corner area
            fun isInCorner(x: Float, y: Float): Boolean {
                // Example: with size 200 px and width 1000 px, the zone starts at x 840, and the
                // same margin applies on y.
                val in_corner = size * 0.8
                return x >= screenWidth - in_corner && y >= screenHeight - in_corner
            }

            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // The tag is true after a corner hit or when the page came from the float button.
                // Every path returns false, so the touch is not consumed and the swipe keeps
                // working.
                if (v?.tag == true) {
                    return false
                }
                // The view is still parked, so the swipe has not passed its threshold.
                if (translationX >= screenWidth) {
                    return false
                }
                when (event?.action) {
                    MotionEvent.ACTION_DOWN -> {

                    }
                    MotionEvent.ACTION_MOVE -> {
                        if (isInCorner(event.x, event.y)) {
                            if (expanded) {
                                expanded = false
                                // A ScaleDrawable draws at full size at level 10000 and at its
                                // smallest visible scale at level 1. Level 0 would hide it.
                                scaleDrawable.level = 10000
                                Glide.with(this@FloatCorner).load(icon).circleCrop().into(floatButton.iconView)
                                performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING)
                            }
                        } else {
                            // This branch runs on every move outside the corner. It reloads the
                            // shared float button's icon if that button's bundle has one, else the
                            // default minimise icon.
                            expanded = true
                            scaleDrawable.level = 1
                            val appBrandIcon = FloatButton.floatButton?.bundle?.getString("appBrandIcon")
                            if (appBrandIcon.isNullOrEmpty()) {
                                Glide.with(this@FloatCorner).load(com.branoro.connect.R.drawable.p_appbrand_minimize_icon).into(floatButton.iconView)
                            } else {
                                Glide.with(this@FloatCorner).load(appBrandIcon).into(floatButton.iconView)
                            }
                        }
                    }
                    MotionEvent.ACTION_UP -> {
                        if (isInCorner(event.x, event.y)) {
                            onCornerHit()
                        }
                        // After a successful hit with permission, onCornerHit has already parked
                        // the view, so this slide-out runs only when the drop missed or permission
                        // was missing.
                        if (translationX < screenWidth) {
                            animate().translationX(screenWidth).translationY(screenHeight).setDuration(500).start()
                        }
                    }
                }
                return false
            }
        })
    }

    override fun onCornerHit() {
        // Setting the tag locks out further touch and scroll handling for this layout.
        author?.tag = true
        // Without float window permission no button appears, but the listener below is still told
        // about the hit.
        if (RomUtils.checkFloatWindowPermission(context)) {
            bundle?.let {
                translationX = screenWidth
                translationY = screenHeight
                FloatButton.showOrCreate(context, it)
            }
        }
        mOnCornerHitListener?.onCornerHit()
    }

    fun setOnCornerHitListener(mOnCornerHitListener: CornerHitListener?) {
        this.mOnCornerHitListener = mOnCornerHitListener
    }

    /**
     * Hosts the view in its own overlay window anchored bottom-end, as an alternative to attach.
     * The early return keeps repeated calls from adding it twice.
     */
    fun attachWindow() {
        if (windowToken != null) {
            return
        }
        (background as ScaleDrawable).level = 1
        Glide.with(this).load(com.branoro.connect.R.drawable.p_appbrand_close_float_icon).into(floatButton.iconView)
        description.setText(com.branoro.connect.R.string.p_appbrand_cancel_minimize)
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val params = WindowManager.LayoutParams()
        params.height = size
        params.width = size
        // From Android O on, app overlays must use TYPE_APPLICATION_OVERLAY.
        params.type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
        }
        params.format = PixelFormat.RGBA_8888
        params.gravity = Gravity.BOTTOM or Gravity.END
        // Touches outside the window and key input pass to what lies behind it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE

        windowManager.addView(this, params)
        translationX = screenWidth
        translationY = screenHeight
        // Starts hidden, and showInWindow makes it visible.
        visibility = View.GONE
    }

    /**
     * Only stops swipe callbacks. The view and the layout's touch listener stay in place.
     */
    fun detach(author: SwipeBackLayout) {
        author.removeSwipeListener(this)
    }

    /**
     * Valid only after attachWindow has added the view.
     */
    fun dismiss() {
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).removeView(this)
    }

    override fun onSwipeLayoutScroll(percent: Float, px: Int) {
        if (author?.tag == true) {
            return
        }
        // With width 1000 px and size 200 px, px 500 gives fx 300, divided by 800 - 200 = 600
        // gives p 0.5, so the view moves in 100 px on each axis. At px 200, p is 0 and the view
        // stays hidden. From px 800 on there is no update, so the last position holds.
        if (percent > 0.2f) {
            var fx = px.toFloat()
            if (fx < screenWidth - size) {
                // Slide the corner in proportionally once the swipe passes 20% of the width
                fx -= screenWidth * 0.2f
                val p = fx / ((screenWidth - size) - screenWidth * 0.2f)
                val offset = size * p
                translationX = screenWidth - offset
                translationY = screenHeight - offset
            }
        } else {
            // Backing below 20% parks the corner off-screen again.
            translationX = screenWidth
            translationY = screenHeight
        }
    }

    override fun onScrollToClose() {
    }

    override fun onEdgeTouch() {
    }

    /**
     * Registration is tied to window attachment, so the layout listener is removed when the view
     * detaches.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        viewTreeObserver.removeOnGlobalLayoutListener(this)
    }

    override fun onGlobalLayout() {
        // The content edges replace the display size, so later layouts, such as after rotation,
        // update the park position and the corner zone.
        val content = rootView?.findViewById<View?>(android.R.id.content)
        content?.let {
            screenWidth = it.right.toFloat()
            screenHeight = it.bottom.toFloat()
        }
    }

    fun showInWindow() {
        startAnimate(true)
    }

    fun hideInWindow() {
        startAnimate(false)
    }

    private fun startAnimate(show: Boolean) {
        // Hiding shifts the view by its own measured size on both axes, out of its bottom-end
        // window. Showing returns it to zero over 300 ms with deceleration.
        animate().translationX(if (show) 0f else measuredWidth.toFloat()).translationY(if (!show) measuredHeight.toFloat() else 0f).setDuration(300).setInterpolator(DecelerateInterpolator()).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                // The view goes GONE only after the slide-out ends, so the motion stays visible.
                if (!show) {
                    if (visibility != View.GONE) {
                        visibility = View.GONE
                    }
                }
            }

            override fun onAnimationStart(animation: Animator?) {
                if (show) {
                    if (visibility != View.VISIBLE) {
                        visibility = View.VISIBLE
                    }
                }
            }
        }).start()
    }

    companion object {
        /**
         * Returns a corner already in the root, found by its fixed id, so repeated calls reuse one
         * view. Only a new corner is attached and has the tag set. getBoolean gives false for a
         * missing key, which leaves tracking on.
         */
        fun getOrCreate(author: SwipeBackLayout, bundle: Bundle): FloatCorner {
            val existing = author.rootView.findViewById<FloatCorner>(com.branoro.connect.R.id.p_appbrand_float_corner)
            if (existing != null) {
                return existing
            }
            val floatCorner = FloatCorner(author.context)
            floatCorner.attach(author, bundle)
            author.tag = bundle.getBoolean("fromFloatButton")
            return floatCorner
        }

        fun detachCorner(author: SwipeBackLayout) {
            // Does nothing when no corner exists in this root.
            val corner = author.rootView.findViewById<FloatCorner>(com.branoro.connect.R.id.p_appbrand_float_corner)
            corner?.detach(author)
        }
    }
}
