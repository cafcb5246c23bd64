/*
 * Hosts a single fragment, chosen by class name in the launching intent, inside a bare
 * FrameLayout, with dark mode and font scaling turned on. createIntentWithTitle stores the
 * fragment class name and an optional title in the intent. onCreate reads them back, instantiates
 * the class by reflection, passes it all intent extras as arguments and adds it using its class
 * name as tag. Lifecycle, touch and key callbacks wrap their super calls with NBS instrumentation
 * begin and end calls.
 */
package com.drarezo.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.widget.FrameLayout
import com.branoro.connect.R

import androidx.fragment.app.Fragment

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument
import com.networkbench.agent.impl.instrumentation.NBSInstrumented

/**
 * 承载指定 Fragment 的通用页面
 */
@NBSInstrumented
open class ShadowFragmentActivity : BaseActivity<BaseApplication>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        NBSAppInstrumentation.activityCreateBeginIns(this@ShadowFragmentActivity);
        super.onCreate(savedInstanceState)
        // The container gets a fixed id so the fragment transaction below can target it.
        val container = FrameLayout(context)
        container.id = R.id.fragment_container
        setContentView(container)

        val fragmentClassName = intent.getStringExtra(EXTRA_FRAGMENT_CLASS)
        // A missing or empty extra aborts creation with an exception; the instrumentation end call
        // is made first so it pairs with the begin call.
        if (fragmentClassName?.isEmpty() ?: true) {
            val exception = IllegalAccessException("extra fragment class can not be empty")
            NBSAppInstrumentation.activityCreateEndIns();
            throw exception
        }
        // After recreation, for example from a night-mode change, the fragment manager restores
        // the fragment under its tag, so this lookup prevents adding a second copy.
        if (supportFragmentManager.findFragmentByTag(fragmentClassName) == null) {
            // Needs a public no-argument constructor; a missing class or constructor throws here,
            // and a class that is not a Fragment fails at the cast.
            val clazz = Class.forName(fragmentClassName)
            val fragment = clazz?.newInstance() as Fragment
            // Copies every intent extra, including the two keys defined below, into the fragment's
            // arguments.
            fragment.arguments = Bundle(intent.extras)

            supportFragmentManager.beginTransaction()
                    .add(R.id.fragment_container, fragment, fragmentClassName).commit()
        }
        // The title may be null when the intent was built without one.
        val title = intent.getStringExtra(EXTRA_TITLE)
        setToolbarTitle(title)
        NBSAppInstrumentation.activityCreateEndIns();
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        NBSActionInstrumentation.onKeyDownAction(keyCode);
        return super.onKeyDown(keyCode, event)
    }

    override fun onRestart() {
        //开始Activity重启
        NBSAppInstrumentation.activityRestartBeginIns(this@ShadowFragmentActivity);
        super.onRestart()
        NBSAppInstrumentation.activityRestartEndIns();
    }

    override fun onResume() {
        //开始Activity恢复
        NBSAppInstrumentation.activityResumeBeginIns(this@ShadowFragmentActivity);
        super.onResume()
        NBSAppInstrumentation.activityResumeEndIns();
    }

    override fun onStart() {
        //开始Activity启动
        NBSAppInstrumentation.activityStartBeginIns(this@ShadowFragmentActivity);
        super.onStart()
        NBSAppInstrumentation.activityStartEndIns();
    }

    /**
     * Unlike the other lifecycle hooks, stop makes a single instrumentation call, before super.
     */
    override fun onStop() {
        //开始Activity停止
        NBSAppInstrumentation.activityStop(this@ShadowFragmentActivity);
        super.onStop()
    }
    /**
     * True here, so this page follows the system dark mode and uses the configured font scale.
     */
    override fun isSupportDarkMode(): Boolean {
        return true
    }

    override fun isSupportFontScale(): Boolean {
        return true
    }

    companion object Companion {
        /**
         * 标题
         */
        const val EXTRA_TITLE = "com.drarezo.base.ShadowFragmentActivity.extra.title"

        /**
         * fragment 类名
         */
        const val EXTRA_FRAGMENT_CLASS = "com.drarezo.base.ShadowFragmentActivity.extra.fragmentClass"

        /**
         * 创建打开指定 fragment 的 Intent
         */
        @JvmOverloads
        fun <T : Fragment> createIntent(context: Context, clazz: Class<T>): Intent {
            // Delegates with the default null title.
            return createIntentWithTitle(context, clazz)
        }

        /**
         * JvmOverloads lets Java callers omit the title argument.
         */
        @JvmOverloads
        fun <T : Fragment> createIntentWithTitle(context: Context, clazz: Class<T>, title: String? = null): Intent {
            val intent = Intent(context, ShadowFragmentActivity::class.java)
            intent.putExtra(EXTRA_TITLE, title)
            intent.putExtra(EXTRA_FRAGMENT_CLASS, clazz.name)
            return intent
        }
    }
}
