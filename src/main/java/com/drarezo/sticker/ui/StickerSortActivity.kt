/*
 * Hosts the sticker sort fragment inside a frame layout created in code. The sticker theme is
 * applied before the base onCreate so inflated views pick it up. The frame's generated id is saved
 * and restored so a recreated fragment is reattached to the same container. The other lifecycle
 * and input overrides only wrap the default behaviour in paired instrumentation begin and end
 * calls.
 */
package com.drarezo.sticker.ui

import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.widget.FrameLayout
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
 * 贴图自定义编辑页面
 */
@NBSInstrumented
class StickerSortActivity : BaseActivity<BaseApplication>() {

    /**
     * Zero means no id has been assigned yet; a restored zero is treated as missing and a new id
     * is generated.
     */
    private var containerId = 0

    override fun getActionBarTitle(): Int {
        return R.string.sticker_custom
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        NBSAppInstrumentation.activityCreateBeginIns(this)
        // The theme has to be in place before super.onCreate and setContentView, or the first
        // views inflate with the default theme.
        this.setTheme(StickerCore.getInstance().theme)
        super.onCreate(savedInstanceState)
        val contentLayout = FrameLayout(this)
        // A generated id gives the fragment transaction a container for the frame created in code.
        // The id is kept across recreation so the restored fragment finds its container.
        containerId = savedInstanceState?.getInt(KEY_CONTAINER_ID, 0)?.takeIf { it != 0 }
                ?: ViewCompat.generateViewId()
        contentLayout.id = containerId
        setContentView(contentLayout)

        // The activity only hosts the fragment. On recreation the fragment manager restores its
        // own copy, so a fresh one is added only on first creation.
        if (savedInstanceState == null) {
            val readFragment = StickerSortFragment()
            supportFragmentManager.beginTransaction()
                    .replace(contentLayout.id, readFragment)
                    .commit()
        }
        NBSAppInstrumentation.activityCreateEndIns()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Pairs with the restore in onCreate; without it a recreated activity would generate a
        // different id than the one the restored fragment expects.
        outState.putInt(KEY_CONTAINER_ID, containerId)
    }

    /**
     * The instrumentation only observes the event; dispatch and its result come unchanged from the
     * base class.
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        NBSGestureInstrument.dispatchTouchEvent(event)
        return super.dispatchTouchEvent(event)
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

    companion object {
        /**
         * Bundle key under which the container id survives recreation.
         */
        private const val KEY_CONTAINER_ID = "sticker_sort_container_id"
    }

}
