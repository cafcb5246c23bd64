package com.drarezo.sticker.ui

import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.widget.FrameLayout
import androidx.annotation.StringRes
import androidx.core.view.ViewCompat
import com.drarezo.base.BaseActivity
import com.drarezo.base.BaseApplication
import com.drarezo.sticker.R
import com.drarezo.sticker.core.StickerCore
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument
import com.networkbench.agent.impl.instrumentation.NBSInstrumented

/**
 * Hosts StickerPackageListFragment in a container built in code, passing the activity's extras on
 * as the fragment's arguments.
 */
@NBSInstrumented
class PackageListActivity: BaseActivity<BaseApplication>() {
    /**
     * The title resource can be overridden by the "title" extra; otherwise the add-sticker title
     * is used.
     */
    @StringRes
    override fun getActionBarTitle(): Int {
        return intent.getIntExtra("title", R.string.sticker_add_sticker)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        NBSAppInstrumentation.activityCreateBeginIns(this)
        // The theme has to be applied before super.onCreate and before any view is inflated, or it
        // will not take effect.
        val theme = StickerCore.getInstance().theme
        setTheme(theme)
        super.onCreate(savedInstanceState)
        // A generated id gives the fragment transaction a container to target without a layout
        // file.
        val rl = FrameLayout(this)
        rl.id = ViewCompat.generateViewId()
        setContentView(rl)
        // A new fragment is added on each onCreate, including after recreation, replacing whatever
        // the fragment manager restored into the container.
        val fragment = StickerPackageListFragment()
        fragment.arguments = intent.extras
        supportFragmentManager.beginTransaction()
            .replace(rl.id, fragment)
            .commit()
        NBSAppInstrumentation.activityCreateEndIns()
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        NBSGestureInstrument.dispatchTouchEvent(ev)
        return super.dispatchTouchEvent(ev)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        NBSActionInstrumentation.onKeyDownAction(keyCode)
        return super.onKeyDown(keyCode, event)
    }

    override fun onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this)
        super.onRestart()
        NBSAppInstrumentation.activityRestartEndIns()
    }

    override fun onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this)
        super.onResume()
        NBSAppInstrumentation.activityResumeEndIns()
    }

    override fun onStart() {
        NBSAppInstrumentation.activityStartBeginIns(this)
        super.onStart()
        NBSAppInstrumentation.activityStartEndIns()
    }

    override fun onStop() {
        NBSAppInstrumentation.activityStop(this)
        super.onStop()
    }
}
