/*
 * Runs a web page as a mini-app window with a floating corner, share and close buttons,
 * swipe-back, and the option to minimize into a floating button. The first loadUrl attaches the
 * FloatCorner. Lifecycle callbacks set and clear this class's bit in an encrypted "taskState" int
 * that every page shares. They also report create, destroy and recent-task saves to
 * AppBrandContentProvider. finish() either closes the task or moves it to the back behind the
 * float button. onActivityResult handles the overlay-permission and share-page results that this
 * flow starts.
 */
package com.drarezo.appbrand

import android.app.Activity
import android.app.ActivityManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.webkit.ValueCallback
import android.widget.ImageView
import app.appbrand.AppBrandUtil
import shortcut.DesktopShortcuts
import app.config.share.ShareActionListener
import app.core.web.WebViewHelper
import app.core.widget.swipeback.SwipeBackHelper
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.drarezo.app.activity.ModuleDetailActivity
import com.drarezo.base.swipebackhelper.SwipeBackLayout
import com.drarezo.log.MLog
import com.drarezo.share.McShareActivity
import com.drarezo.util.MMKVExtension
import com.drarezo.util.RomUtils
import com.branoro.activity.ModuleWebActivity
import com.branoro.connect.R
import com.branoro.model.ShareInfo

abstract class AppBrandUI : ModuleWebActivity() {

    companion object {
        /**
         * finish() reads EXTRA_FINISH as a boolean intent extra, and true forces the task to close
         * instead of minimizing. EXTRA_SHOW_TECH_DIALOG also serves as the preference key for the
         * one-time tip dialog.
         */
        const val EXTRA_FINISH = "finish"
        const val EXTRA_SHOW_TECH_DIALOG = "showTechDialog"
        const val EXTRA_FINISH_IF_NOT_RESUME = "finishIfNotResume"
    }

    /**
     * Assigned in onCreate. When its tag is Boolean true, finish() minimizes instead of closing,
     * and the share page receives "minimize" = true.
     */
    internal var swipeBackLayout: SwipeBackLayout? = null
    /**
     * Set even when swipeBackLayout is null, so the corner attach is tried at most once per
     * instance.
     */
    private var attachFloatCorner = false
    private var isResume = false
    /**
     * Set just before finishing after overlay permission is granted, so the next onResume skips
     * its bookkeeping exactly once.
     */
    private var skipResume = false

    /**
     * Set when the task is moved to the back, so the next onResume resets the swipe-back page.
     */
    private var requestResetSwipeLayout = false

    /**
     * The first call builds the corner's bundle from the intent extras, the module icon and name,
     * the URL and an id. For example, package "a.b" and subclass AppBrandUI2 give
     * "a.b.AppBrandUI2".
     */
    override fun loadUrl(url: String?) {
        if (!attachFloatCorner) {
            swipeBackLayout?.let {
                val extras = intent.extras ?: Bundle()
                moduleInfo?.let {
                    extras.putString("appBrandIcon", it.icon)
                    extras.putString("appBrandName", it.name)
                }
                extras.putString("appBrandUrl", url)
                // The URL is also written on the intent, so bundles later taken from intent.extras
                // for provider calls and the float button carry it.
                intent.putExtra("appBrandUrl", url)
                extras.putString("appBrandId", "${packageName}.${javaClass.simpleName}")
                FloatCorner.getOrCreate(it, extras)
            }
            attachFloatCorner = true
        }
        super.loadUrl(url)
    }

    /**
     * The title is mirrored into the task description so the recents screen shows the page title.
     * Below LOLLIPOP only the toolbar changes.
     */
    override fun setToolbarTitle(title: String?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setTaskDescription(ActivityManager.TaskDescription(title))
        }
        super.setToolbarTitle(title)
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int, options: Bundle?) {
        super.startActivityForResult(intent, requestCode, options)
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        super.startActivityForResult(intent, requestCode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        swipeBackLayout = SwipeBackHelper.getCurrentPage(this).swipeBackLayout

        // The empId kept in the encrypted "AppBrandUI" store picks which store holds the tip flag.
        // A null or empty empId uses the default store, so the tip shows once per empId.
        val mmkv = MMKVExtension.mmkvWithIDcrypt("AppBrandUI", 2)
        val empId = mmkv.getString("empId", null)
        val sp = if (TextUtils.isEmpty(empId)) {
            MMKVExtension.defaultMMKV(2)
        } else {
            MMKVExtension.mmkvWithIDcrypt(empId!!, 2)
        }
        // The default true shows the tip on first launch. The flag is written false before
        // showing, so a dismissed tip never returns for that store.
        if (sp.getBoolean(EXTRA_SHOW_TECH_DIALOG, true)) {
            sp.putBoolean(EXTRA_SHOW_TECH_DIALOG, false)
            val dialog = AppBrandTechTipDialog()
            dialog.show(supportFragmentManager, null)
        }
        AppBrandContentProvider.callProvider(context, "onCreate", null, intent.extras)

        findViewById<android.view.View>(R.id.p_appbrand_capsule).visibility = android.view.View.VISIBLE
        findViewById<ImageView>(R.id.action_overflow)?.setOnClickListener {
            // The page's onShareAppMessage() result arrives as a JSON string literal that holds
            // JSON, so it is parsed, unwrapped with asString, then mapped by Gson. A null or
            // non-string value throws and is only logged, so no share page opens.
            WebViewHelper.evaluate(webView, "onShareAppMessage()", object : ValueCallback<String> {
                override fun onReceiveValue(value: String?) {
                    try {
                        val data = Bundle()
                        val shareInfo = Gson().fromJson(JsonParser().parse(value).asString, ShareInfo::class.java)
                        data.putParcelable("shareInfo", shareInfo)
                        data.putInt("category", 1)
                        data.putParcelable("thumb", webView.favicon)
                        data.putString("wxUrl", wxUrl)
                        data.putBoolean("minimize", swipeBackLayout?.tag == true)
                        val shareIntent = Intent("$packageName.share")
                        shareIntent.putExtras(data)
                        // Request code 2020 is matched in onActivityResult.
                        startActivityForResult(shareIntent, 2020)
                    } catch (e: Throwable) {
                        MLog.e(e)
                    }
                }
            })
        }
        findViewById<ImageView>(R.id.action_close).setOnClickListener {
            // This goes through this class's finish(), so the minimize rules apply to the close
            // button too.
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // This is the overlay-permission result. If granted, the float button is built from the
        // bundle of the corner attached in loadUrl, then the page finishes. If refused, the whole
        // task is closed.
        if (requestCode == RomUtils.ALERT_WINDOW_REQUEST_CODE) {
            if (RomUtils.checkFloatWindowPermission(this)) {
                skipResume = true
                val corner = window.decorView.findViewById<FloatCorner>(R.id.p_appbrand_float_corner)
                FloatButton.showOrCreate(context, corner.bundle!!)
                finish()
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAndRemoveTask()
            } else {
                finishAffinity()
            }
        } else {
            // result of the share page opened from the overflow button
            if (requestCode == 2020) {
                data?.let {
                    // Only an OK result with data is dispatched. Any other result from the share
                    // page is ignored.
                    if (resultCode == Activity.RESULT_OK) {
                        McShareActivity.parseResult(data, object : ShareActionListener {
                            override fun reload() {
                                // Reload re-runs the web-service binding step instead of reloading
                                // the URL.
                                doAfterWebServiceBinding()
                            }

                            override fun minimize(minimize: Boolean) {
                                // true closes the page into the float button. false shows a
                                // canceled tip and tells FloatButton the page closed.
                                if (minimize) {
                                    FloatButton.closeAppBrand(this@AppBrandUI)
                                } else {
                                    showTips(2, getString(R.string.p_appbrand_minimize_canceled))
                                    FloatButton.onAppBrandClosed(this@AppBrandUI)
                                }
                            }

                            override fun showAbout() {
                                moduleInfo?.let {
                                    ModuleDetailActivity.start(context, it)
                                }
                            }

                            override fun addToDesktop() {
                                moduleInfo?.let {
                                    DesktopShortcuts.pinModuleShortcut(context, it)
                                }
                            }

                            override fun shareResult(data: Intent) {
                            }
                        })
                    }
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // This return skips the float-button, taskState and recents updates for the resume that
        // follows the permission grant.
        if (skipResume) {
            skipResume = false
            return
        }
        isResume = true
        if (requestResetSwipeLayout) {
            requestResetSwipeLayout = false
            SwipeBackHelper.getCurrentPage(this).reset()
        }
        // If the float button targets this intent, it is told its target resumed and then hidden
        // while the page is in front.
        if (FloatButton.isCurrentIntent(intent)) {
            FloatButton.floatButton?.onTargetResume()
            FloatButton.floatButton?.visible(false)
        }
        // set this page's bit in the shared task state
        val flag = AppBrandUtil.getAppBrandFlag(javaClass.simpleName)
        val sp = MMKVExtension.mmkvWithIDcrypt("AppBrandUI", 2)
        // OR sets this class's bit. For example, taskState 0b0101 with flag 0b0010 becomes 0b0111.
        val flagNewValue = sp.getInt("taskState", 0) or flag
        sp.putInt("taskState", flagNewValue)
        // The taskId is added to the bundle handed to the provider. A null extras bundle sends
        // null.
        updateRecentTaskName(intent.extras?.also {
            it.putInt("taskId", taskId)
        })
    }

    override fun onStop() {
        isResume = false
        super.onStop()
    }

    override fun onPause() {
        if (FloatButton.isCurrentIntent(intent)) {
            FloatButton.floatButton?.onTargetPause()
        }
        // The recent-task save runs without extras.
        updateRecentTaskName()
        super.onPause()
    }

    override fun onDestroy() {
        // clear this page's bit in the shared task state
        val flag = AppBrandUtil.getAppBrandFlag(javaClass.simpleName)
        val sp = MMKVExtension.mmkvWithIDcrypt("AppBrandUI", 2)
        // AND with the inverse clears only this class's bit. For example, 0b0111 with flag 0b0010
        // becomes 0b0101. This runs before the provider hears onDestroy.
        val flagNewValue = sp.getInt("taskState", 0) and flag.inv()
        sp.putInt("taskState", flagNewValue)
        AppBrandContentProvider.callProvider(context, "onDestroy", null, intent.extras)
        super.onDestroy()
    }

    override fun onBackPressed() {
        updateRecentTaskName()
        super.onBackPressed()
    }

    override fun isSupportSwipeBack(): Boolean {
        return true
    }

    override fun finish() {
        // A translucent page whose first child sits at left 0 finishes by sliding after the corner
        // is detached, and no recents save happens.
        if (swipeBackLayout?.isPageTranslucent() == true
            && swipeBackLayout?.getChildAt(0)?.left == 0
        ) {
            FloatCorner.detachCorner(swipeBackLayout!!)
            finishOnSliding()
        } else {
            updateRecentTaskName()
            // Minimize only when the tag is true and EXTRA_FINISH is not set. Without overlay
            // permission a dialog is shown and the page stays open.
            if (swipeBackLayout?.tag == true && !intent.getBooleanExtra(EXTRA_FINISH, false)) {
                if (!RomUtils.checkFloatWindowPermission(this)) {
                    AppBrandPermissionDialog().show(supportFragmentManager, null)
                } else {
                    requestResetSwipeLayout = true
                    if (FloatButton.isCurrentIntent(intent)) {
                        FloatButton.floatButton?.visible(true)
                    }
                    // The task keeps running in the background. requestResetSwipeLayout restores
                    // the swipe page on return.
                    moveTaskToBack(true)
                }
            } else {
                // Otherwise the whole task is closed. Below LOLLIPOP, finishAffinity is used
                // instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAndRemoveTask()
                } else {
                    finishAffinity()
                }
            }
        }
    }

    /**
     * Sends "saveRecentTask" to the provider. The default null extras is used from pause, back and
     * finish.
     */
    private fun updateRecentTaskName(extras: Bundle? = null) {
        AppBrandContentProvider.callProvider(context, "saveRecentTask", null, extras)
    }
}
