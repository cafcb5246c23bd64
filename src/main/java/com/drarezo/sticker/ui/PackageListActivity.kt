/*
 * Shows StickerPackageListFragment full-screen inside a FrameLayout built in code, passing the
 * activity's intent extras on as the fragment's arguments. The theme comes from StickerCore, and
 * the action-bar title comes from the "title" extra. The container's generated id is saved in
 * onSaveInstanceState and read back in onCreate, so a recreated activity reuses the same id for
 * its restored fragment. Lifecycle, touch and key callbacks are wrapped in instrumentation calls
 * around the normal super calls.
 */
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

@NBSInstrumented
class PackageListActivity: BaseActivity<BaseApplication>() {

    private var containerId = 0

    @StringRes
    override fun getActionBarTitle(): Int {
        // Falls back to R.string.sticker_add_sticker when the intent has no "title" extra.
        return intent.getIntExtra("title", R.string.sticker_add_sticker)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        NBSAppInstrumentation.activityCreateBeginIns(this)
        // The theme is set before super.onCreate so that it is in place before any view is
        // created.
        val theme = StickerCore.getInstance().theme
        setTheme(theme)
        super.onCreate(savedInstanceState)
        // A generated id gives the fragment transaction a container to target without a layout
        // file. The id is kept across recreation so the restored fragment finds its container.
        val rl = FrameLayout(this)
        // getInt returns 0 when the key is missing, and takeIf turns that 0 into null, so a fresh
        // id is generated instead.
        containerId = savedInstanceState?.getInt(KEY_CONTAINER_ID, 0)?.takeIf { it != 0 }
            ?: ViewCompat.generateViewId()
        rl.id = containerId
        setContentView(rl)
        // On recreation the fragment manager restores its own copy, so a fresh one is added only on
        // first creation.
        if (savedInstanceState == null) {
            val fragment = StickerPackageListFragment()
            // This is null when the intent carries no extras.
            fragment.arguments = intent.extras
            supportFragmentManager.beginTransaction()
                .replace(rl.id, fragment)
                .commit()
        }
        NBSAppInstrumentation.activityCreateEndIns()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_CONTAINER_ID, containerId)
    }

    /**
     * Each touch is reported to instrumentation first; dispatch and its return value are otherwise
     * unchanged.
     */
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

    companion object {
        private const val KEY_CONTAINER_ID = "package_list_container_id"
    }
}
