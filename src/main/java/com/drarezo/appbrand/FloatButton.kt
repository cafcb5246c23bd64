/*
 * Manages one shared floating overlay button for an app brand page. The companion holds the
 * instance, show() attaches it as an overlay window or refreshes its bundle and icon, and dismiss
 * or destroy detach it together with its AppBrandTaskView. The bundle stored by show() drives the
 * rest: matchesBundle compares intents against it, finishTargetActivity uses its appBrandId to
 * close the matching activity, and resumeAppBrand reopens it through AppBrandContentProvider.
 * Dragging moves the window, releasing snaps it to the nearer screen edge, and the final position
 * is saved to the store show() reads on the next attach.
 */
package com.drarezo.appbrand

import android.Manifest
import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.RequiresPermission
import app.appbrand.AppBrandUtil
import app.display.ActivityTracker
import app.display.StatusBarHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.exmidea.R
import com.drarezo.util.MMKVExtension
import com.branoro.connect.R as ConnectR

/**
 * 应用浮标
 */
class FloatButton(context: Context) : FrameLayout(context) {

    companion object {

        fun setVisible(visible: Boolean) {
            floatButton?.visible(visible)
        }

        /**
         * Matches on an equal appBrandUrl, or, when the intent has a non-empty identifier, on an
         * old URL containing "identifier/" or an equal old identifier. Example: identifier "c" and
         * old URL "host/c/page" match even though the URLs differ. With null args the old URL is
         * null and the old identifier is empty, so the result is false.
         */
        fun matchesBundle(intent: Intent, args: Bundle?): Boolean {
            val newAppUrl = intent.getStringExtra("appBrandUrl") ?: ""
            val clientId = intent.getStringExtra("identifier") ?: ""
            val oldAppUrl = args?.getString("appBrandUrl")
            val oldClientId = args?.getString("identifier") ?: ""
            return (oldAppUrl != null && oldAppUrl == newAppUrl) || (clientId.isNotEmpty() && (oldAppUrl?.contains("$clientId/") == true || clientId == oldClientId))
        }

        fun isCurrentIntent(intent: Intent): Boolean {
            return matchesBundle(intent, floatButton?.bundle)
        }

        /**
         * Holds the single shared button, which is built on the application context. dismiss() and
         * destroy() reset it to null.
         */
        @SuppressLint("StaticFieldLeak")
        var floatButton: FloatButton? = null

        @RequiresPermission(Manifest.permission.SYSTEM_ALERT_WINDOW)
        fun showOrCreate(context: Context, bundle: Bundle): FloatButton {
            // An existing instance is reused and only re-shown with the new bundle, so at most one
            // overlay exists through this path.
            val button = floatButton ?: FloatButton(context.applicationContext)
            button.show(bundle)
            floatButton = button
            return floatButton!!
        }

        fun hideTaskView() {
            floatButton?.mAppBrandTaskView?.hide()
        }

        /**
         * Marks the page's swipe-back layout tag false and removes the overlay immediately on the
         * calling thread.
         */
        fun onAppBrandClosed(appBrand: AppBrandUI) {
            appBrand.swipeBackLayout?.tag = false
            floatButton?.dismiss()
        }

        fun closeAppBrand(appBrand: AppBrandUI) {
            // Lets the FloatCorner in the page's view tree react as if the button reached the
            // corner, then finishes the page.
            appBrand.swipeBackLayout?.rootView?.findViewById<FloatCorner>(ConnectR.id.p_appbrand_float_corner)?.onCornerHit()
            appBrand.finish()
        }
    }

    var iconView: ImageView = ImageView(context)
    internal val screenWidth: Float
    private val screenHeight: Float
    private val statusBarHeight: Int

    /**
     * Last bundle passed to show(). Its appBrandUrl, identifier and appBrandId identify the target
     * page.
     */
    var bundle: Bundle? = null
    /**
     * While true, visible() hides the button regardless of the requested visibility.
     */
    private var mTargetResume = false
    var mAppBrandTaskView: AppBrandTaskView? = null

    private fun finishTargetActivity() {
        bundle?.let { args ->
            val appBrandId = args.getString("appBrandId", "")
            // The class lookup uses the exact class, compared with ===, so a subclass instance
            // does not match. Only the first matching activity is marked with "finish" and closed.
            val klass = AppBrandUtil.getAppBrandClass(appBrandId)
            for (activity in ActivityTracker.getActivities()) {
                if (activity.javaClass === klass) {
                    activity.intent.putExtra("finish", true);
                    activity.finish();
                    return
                }
            }
        }
    }

    init {
        val resources = context.resources
        // Screen size and status bar height are read once here and reused by placement, snapping
        // thresholds and corner checks.
        screenWidth = resources.displayMetrics.widthPixels.toFloat()
        screenHeight = context.resources.displayMetrics.heightPixels.toFloat()
        statusBarHeight = StatusBarHelper.getStatusBarHeight(context)
        val lp = LayoutParams(-1, -1)
        val padding = context.resources.getDimensionPixelSize(R.dimen.mc_px_9)
        setPadding(padding, padding, padding, padding)
        elevation = context.resources.getDimension(R.dimen.mc_px_5)
        addView(iconView, lp)
        isActivated = true
        setBackgroundResource(ConnectR.drawable.p_appbrand_float_item_round)
    }


    /**
     * Chooses the edge-shaped background from the window x. With a width of 1080, x 1000 gives the
     * right shape, and x 540 gives the left one because the test is strictly greater than half.
     */
    private fun updateBackground(x: Int) {
        if (x > screenWidth / 2) {
            setBackgroundResource(ConnectR.drawable.p_appbrand_float_item_right)
        } else {
            setBackgroundResource(ConnectR.drawable.p_appbrand_float_item_left)
        }
    }

    fun destroy() {
        // Removal is posted to the main looper, so destroy() may be called from any thread. The
        // shared instance is cleared only after both views are removed.
        Handler(Looper.getMainLooper()).post(object : Runnable {

            override fun run() {
                val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager?
                if (windowManager != null) {
                    windowManager.removeView(this@FloatButton)
                    mAppBrandTaskView?.let { windowManager.removeView(it) }
                }
                floatButton = null;
                mAppBrandTaskView = null
            }
        })
    }


    fun dismissAndFinishTarget() {
        finishTargetActivity()
        dismiss()
    }

    /**
     * Unlike destroy(), this runs synchronously on the caller's thread.
     */
    private fun dismiss() {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager?
        if (windowManager != null) {
            windowManager.removeView(this)
        }
        if (windowManager != null)
            windowManager.removeView(mAppBrandTaskView)
        floatButton = null
        mAppBrandTaskView = null

    }

    fun onTargetPause() {
        mTargetResume = false
    }

    fun onTargetResume() {
        mTargetResume = true
    }

    fun resumeAppBrand() {
        val args = this.bundle
        if (args != null) {
            // The flag is written into the stored bundle itself, so later readers of this bundle
            // also see it.
            args.putBoolean("fromFloatButton", true)
            AppBrandContentProvider.callProvider(context, "openWebview", null, args)
        }

    }

    fun show(bundle: Bundle) {

        val appBrandIcon = bundle.getString("appBrandIcon")
        val appBrandUrl = bundle.getString("appBrandUrl")
        //记录上次地址 判断是否需要结束activity
        this.bundle?.let {
            // The previous target page is finished when the URL changes. Two null URLs count as
            // equal here.
            if (!(it.getString("appBrandUrl").equals(appBrandUrl))) {
                finishTargetActivity()
            }
        }

        this.bundle = bundle
        mAppBrandTaskView?.let {
            it.setBundle(bundle)
        }
        val options = RequestOptions()
            .circleCrop()
            .placeholder(ConnectR.drawable.p_appbrand_default_float_icon)


        Glide.with(this).load(appBrandIcon).apply(options)
            .into(iconView)
        // The tap position is taken from the window params. statusBarHeight is added back because
        // the drag code subtracts it from y.
        setOnClickListener {
            mAppBrandTaskView?.also { taskView ->
                val intArray = intArrayOf(0, 0)
                intArray[0] = ((it.layoutParams) as WindowManager.LayoutParams).x
                intArray[1] = (it.layoutParams as WindowManager.LayoutParams).y + statusBarHeight
                taskView.show(intArray)
            }
        }
        // An already attached button is only made visible again. The window, task view and drag
        // listener are created only on the first attach.
        if (windowToken != null && parent != null) {
            visible(true)
        } else {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val layoutParams = WindowManager.LayoutParams()
            val size = context.resources.getDimensionPixelSize(R.dimen.mc_px_56)
            layoutParams.height = size
            layoutParams.width = size
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
            }
            layoutParams.format = PixelFormat.RGBA_8888
            layoutParams.gravity = Gravity.TOP or Gravity.START
            // Not focusable and not touch modal, so touches outside the button go to the windows
            // beneath.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            val sp = MMKVExtension.mmkvWithIDcrypt("AppBrandUI")
            // Restores the saved position. It defaults to the right edge (screen width minus
            // button size) at half the screen height.
            layoutParams.x = sp.getInt("locationX", screenWidth.toInt() - layoutParams.width)
            layoutParams.y = sp.getInt("locationY", screenHeight.toInt() / 2)
            windowManager.addView(this, layoutParams)
            updateBackground(layoutParams.x)
            mAppBrandTaskView = AppBrandTaskView.create(this)
            setOnTouchListener(DragTouchListener(layoutParams, windowManager))
        }

    }

    /**
     * Posted to the main thread so it can be called from any thread. The button is visible only if
     * requested and the target is not resumed.
     */
    fun visible(visible: Boolean) {
        Handler(Looper.getMainLooper()).post(object : Runnable {

            override fun run() {
                visibility = if (visible && !mTargetResume) View.VISIBLE else View.GONE
            }
        })
    }

    /**
     * Mutates the shared window params in place, so the animation and drag steps always move the
     * same window.
     */
    private inner class DragTouchListener(val params: WindowManager.LayoutParams, val manager: WindowManager) : OnTouchListener {

        private val snapMargin: Int
        private var snapTargetX: Int = 0
        private var active: Boolean = false
        var downTime: Long = 0
        var downX: Int = 0
        var downY: Int = 0
        var isEnabled: Boolean = false
        private var longPress: Boolean = false
        var touchSlop: Int = 0
        private fun isInCorner(x: Float, y: Float): Boolean {
            return x >= screenWidth - snapMargin && y >= screenHeight - snapMargin
        }

        /**
         * Only pointer id 0 is tracked, and events from other fingers are ignored.
         */
        private fun isPrimaryPointer(event: MotionEvent): Boolean {
            return event.getPointerId(event.actionIndex) == 0
        }

        init {
            val resources = context.resources
            this.snapMargin = resources.getDimensionPixelSize(R.dimen.mc_px_165)
            this.snapTargetX = 0
            this.active = true
            this.isEnabled = true
            val configuration = ViewConfiguration.get(context)
            this.touchSlop = configuration.scaledTouchSlop
        }

        override fun onTouch(view: View?, event: MotionEvent?): Boolean {
            if (event == null) {
                return false
            }


            when (event.action) {
                // Down returns false so the view still sees the press and can later perform the
                // click.
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> {
                    if (!this.isPrimaryPointer(event)) {
                        return false
                    } else {
                        this.downX = event.x.toInt()
                        this.downY = event.y.toInt()
                        this.longPress = false
                        this.downTime = System.currentTimeMillis()
                        this.active = true
                        return false
                    }
                }
                MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_UP -> {
                    if (!this.isPrimaryPointer(event)) {
                        return false
                    } else {
                        // A press held longer than 100 ms returns true on release. This consumes
                        // the up event, so only shorter taps reach the click listener and open the
                        // task view.
                        longPress = System.currentTimeMillis() - this.downTime > 100L
                        val centerX = this.params.x + measuredWidth / 2
                        val defaultDisplay = this.manager.defaultDisplay
                        // snap to whichever screen edge is nearer
                        snapTargetX = if (centerX >= defaultDisplay.width / 2) {
                            val currentDisplay = this.manager.defaultDisplay
                            currentDisplay.width - measuredWidth
                        } else {
                            0
                        }
                        // Snap duration is half the pixel distance in ms. Example: display 1080,
                        // width 168, x 700: center 784 ≥ 540, so the target is 912 and the
                        // duration is 106 ms. Every release snaps, taps included.
                        val duration = Math.abs(this.params.x - this.snapTargetX).toLong() / 2L
                        val animator = ValueAnimator.ofInt(this.params.x, this.snapTargetX).setDuration(duration)
                        animator.addUpdateListener(PositionUpdateListener())
                        animator.addListener(SnapAnimationListener())
                        animator.start()
                        return this.longPress
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    if (!this.isPrimaryPointer(event)) {
                        return false
                    } else {
                        val dragX = event.x - this.downX
                        val dragY = event.y - this.downY
                        // Movement within touchSlop on both axes is ignored so that small jitters
                        // still count as a tap. Once past it, the window follows the finger and
                        // the round background is shown.
                        if (Math.abs(dragX) > this.touchSlop || Math.abs(dragY) > this.touchSlop) {
                            setBackgroundResource(ConnectR.drawable.p_appbrand_float_item_round)
                            params.x = (event.rawX - downX).toInt()
                            // Raw screen coordinates minus the grab offset inside the view give
                            // the window origin. y also drops the status bar height.
                            params.y = (event.rawY - downY - statusBarHeight).toInt()
                            this.manager.updateViewLayout(this@FloatButton, params)
                            return true
                        }
                        return false
                    }
                }

                MotionEvent.ACTION_CANCEL -> {
                    return false
                }
                else -> return false
            }
        }

        private inner class PositionUpdateListener : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                // Each animated x is written into the params and applied to the window
                // immediately.
                params.x = animation.animatedValue as Int
                manager.updateViewLayout(this@FloatButton, params)
            }
        }

        private inner class SnapAnimationListener : Animator.AnimatorListener {
            override fun onAnimationCancel(animation: Animator?) {

            }

            /**
             * After the snap, the edge background is chosen from the final x, and x and y are
             * saved under the keys show() reads on the next attach.
             */
            override fun onAnimationEnd(animation: Animator?) {
                updateBackground(params.x)
                val store = MMKVExtension.mmkvWithIDcrypt("AppBrandUI")
                store.putInt("locationX", params.x)
                store.putInt("locationY", params.y)
            }

            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {

            }
        }
    }
}
