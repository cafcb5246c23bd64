package com.drarezo.appbrand

import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.branoro.connect.R

/**
 * The floating button's task card, a window beside the button: the kept mini app (icon and
 * name), a tap on it opens the app again, the close button ends it and removes the button.
 */
class AppBrandTaskView(private val button: FloatButton) : FrameLayout(button.context) {

    private val icon: ImageView
    private val name: TextView
    private val params = WindowManager.LayoutParams()

    init {
        LayoutInflater.from(context).inflate(R.layout.p_appbrand_task_view, this, true)
        icon = findViewById(R.id.p_appbrand_task_icon)
        name = findViewById(R.id.p_appbrand_task_name)
        findViewById<View>(R.id.p_appbrand_task_item).setOnClickListener {
            hide()
            button.resumeAppBrand()
        }
        findViewById<View>(R.id.p_appbrand_task_close).setOnClickListener {
            hide()
            button.dismissAndFinishTarget()
        }
        // a tap beside the card closes it
        setOnClickListener { hide() }
        visibility = View.GONE
    }

    fun setBundle(bundle: Bundle) {
        name.text = bundle.getString("appBrandName")
        Glide.with(this).load(bundle.getString("appBrandIcon"))
            .placeholder(R.drawable.p_appbrand_default_float_icon).circleCrop().into(icon)
    }

    /** Shows the card at the button's window position (x, y). */
    fun show(location: IntArray) {
        params.x = location[0]
        params.y = location[1]
        windowManager(context).updateViewLayout(this, params)
        visibility = View.VISIBLE
        button.visibility = View.GONE
    }

    fun hide() {
        visibility = View.GONE
        button.visible(true)
    }

    companion object {
        private fun windowManager(context: Context) = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        fun create(button: FloatButton): AppBrandTaskView {
            val view = AppBrandTaskView(button)
            val params = view.params
            params.width = WindowManager.LayoutParams.WRAP_CONTENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            params.type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            } else {
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
            }
            params.format = PixelFormat.RGBA_8888
            params.gravity = Gravity.START or Gravity.TOP
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            button.bundle?.let { view.setBundle(it) }
            windowManager(button.context).addView(view, params)
            return view
        }
    }
}
