/*
 * Exposes a content provider whose only real entry point is call(), which other components reach
 * through callProvider; the standard query, insert, update and delete operations throw. call()
 * dispatches on the method name: it opens web pages, records or forgets running instances, shows
 * or hides the floating button, saves or restores a recent-task bundle, or finishes every tracked
 * activity. All of this state lives in appBrandBundleMap, which belongs to this provider instance
 * and is held only in memory. An instance can be reused by openWebview only after its activity has
 * reported itself through onCreate, and it drops out once onDestroy is reported.
 */
package com.drarezo.appbrand

import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import app.appbrand.AppBrandUtil
import app.display.ActivityTracker
import com.drarezo.base.annotation.McAspect
import com.drarezo.log.MLog
import com.branoro.utils.BuildConfigHelper
import com.drarezo.util.URLParser
import com.branoro.bean.ModuleUIHelper
import com.networkbench.agent.impl.instrumentation.NBSInstrumented

@NBSInstrumented
class AppBrandContentProvider : ContentProvider() {

    /**
     * HashMap for storing the webviews that have been started.
     * String key is the appBrandId which is generated when starting the webviews, to differentiate different instances.
     * Bundle value is the params for starting the webviews.
     * The recent task bundle is kept under the key "recentTaskName".
     */
    private val appBrandBundleMap = HashMap<String, Bundle?>()

    /**
     * Content uri built from the authority returned by [queryAuthority].
     */
    private var mUri: Uri? = null

    /**
     * Reads the authority declared for this provider from PackageManager; a missing package
     * manager or a failed lookup gives null, which makes onCreate return false.
     */
    private fun queryAuthority(context: Context): String? {
        try {
            val cm = ComponentName(context, AppBrandContentProvider::class.java.name)
            val pm = context.packageManager
            if (pm != null) {
                val info = pm.getProviderInfo(cm, 0)
                return info.authority
            } else {
                return null
            }
        } catch (e: Exception) {
            MLog.e(e)
        }
        return null
    }

    /**
     * Launches an implicit intent whose action is the package name plus ".ModuleWebActivity", e.g.
     * "com.example.ModuleWebActivity". Starting from the top activity keeps the page in that task,
     * while an application context needs FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
     */
    @McAspect
    private fun startWebActivity(context: Context, extras: Bundle?) {
        val intent = Intent(context.packageName + ".ModuleWebActivity")
        intent.putExtras(extras ?: Bundle.EMPTY)
        val top = ActivityTracker.getTopActivity()
        if (top == null) {
            intent.addFlags(FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } else {
            top.startActivity(intent)
        }
    }

    /**
     * Unknown method names fall through and return null, and only the restore method returns a
     * non-null bundle.
     */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        when (method) {
            METHOD_OPEN_WEBVIEW -> {
                val context = context ?: return null
                // Parcelable extras are unmarshalled when first read, so they need this app's
                // class loader.
                extras?.classLoader = javaClass.classLoader
                // With the flag off, every open request goes to the shared web activity.
                if (!BuildConfigHelper.fAppBrand()) {
                    startWebActivity(context, extras)
                    return null
                }
                MLog.i(extras)
                // Copying the extras into an Intent lets the getters below read them and lets this
                // same intent be launched.
                val intent = Intent()
                intent.putExtras(extras ?: Bundle.EMPTY)
                val appBrandId = intent.getStringExtra("appBrandId")
                val url: String? = intent.getStringExtra("url")
                var identifier: String? = intent.getStringExtra("identifier")
                // If no identifier is given, it is taken from the URL query, e.g.
                // "...?mc_widget_identifier=abc" gives "abc". It is also written back so the
                // launched activity receives it.
                if (TextUtils.isEmpty(identifier) && url?.contains("mc_widget_identifier") == true) {
                    val urlParser = URLParser(url)
                    identifier = urlParser.getParam("mc_widget_identifier")
                    intent.putExtra("identifier", identifier)
                }

                /**
                 *
                 * 如果传来的uid属于白名单之中,uid不为空并且包含在白名单中
                 * 则证明白名单中的第三方app需要被旧逻辑先拦截了之后再跳转
                 */
                if (!TextUtils.isEmpty(identifier) && !WHITE_LIST.contains(identifier)) {
                    // Only a non-empty identifier that is outside WHITE_LIST gets its own task;
                    // empty or listed identifiers go to startWebActivity in the else branch.
                    identifier?.let { ModuleUIHelper.filter(context, it) }
                    // This shadows the outer appBrandId so that a newly allocated name can be
                    // assigned to it.
                    var appBrandId: String? = appBrandId
                    if (TextUtils.isEmpty(appBrandId)) {
                        // With no id supplied, an intent that FloatButton.isCurrentIntent reports
                        // as its own is handled by clicking the button instead of launching again.
                        if (FloatButton.isCurrentIntent(intent)) {
                            FloatButton.floatButton?.callOnClick()
                            return null
                        }
                        // reuse the running task whose bundle matches the intent
                        appBrandBundleMap.forEach { (task: String, bundle: Bundle?) ->
                            val taskName = bundle?.getString("appBrandId")
                            // An entry counts only when its bundle's appBrandId equals its key, so
                            // the "recentTaskName" entry is skipped unless its bundle happens to
                            // hold that same id.
                            if (TextUtils.equals(task, taskName)) {
                                if (FloatButton.matchesBundle(intent, bundle)) {
                                    // Setting the instance id as the action and clearing the
                                    // component lets the system resolve the activity registered
                                    // for that action, which reuses that instance's task.
                                    intent.action = taskName
                                    intent.component = null
                                    intent.addFlags(FLAG_ACTIVITY_NEW_TASK)
                                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                                    context.startActivity(intent)
                                    return null
                                }
                            }
                        }
                        // When no running instance matches, a free name is allocated, e.g.
                        // "com.example." followed by the name from
                        // AppBrandUtil.getFreeAppBrandName().
                        appBrandId = context.packageName + "." + AppBrandUtil.getFreeAppBrandName()
                    }
                    intent.action = appBrandId
                    // The id goes into the extras so the launched activity can report it back
                    // through the onCreate and onDestroy methods.
                    intent.putExtra("appBrandId", appBrandId)
                    intent.component = null
                    intent.addFlags(FLAG_ACTIVITY_NEW_TASK)
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                    context.startActivity(intent)
                } else {
                    startWebActivity(context, extras)
                }
            }
            // A repeated id overwrites the earlier bundle, and bundles without an appBrandId are
            // ignored.
            METHOD_ONCREATE -> {
                if (extras != null) {
                    val appBrandId = extras.getString("appBrandId")
                    if (appBrandId != null) {
                        appBrandBundleMap[appBrandId] = extras
                    }
                }
            }
            // Once removed, openWebview can no longer route requests to that instance.
            METHOD_ONDESTROY -> {
                if (extras != null) {
                    val appBrandId = extras.getString("appBrandId")
                    if (appBrandId != null) {
                        appBrandBundleMap.remove(appBrandId)
                    }
                }
            }
            METHOD_SHOW_FLOAT_WINDOW -> {
                FloatButton.setVisible(true)
            }
            METHOD_HIDE_FLOAT_WINDOW -> {
                FloatButton.setVisible(false)
            }
            METHOD_SAVE_RECENT_TASK -> {
                // Null extras store a null value, which the restore method then returns.
                appBrandBundleMap["recentTaskName"] = extras
            }
            METHOD_RESTORE_RECENT_TASK -> {
                return appBrandBundleMap["recentTaskName"]
            }
            // Dismisses the floating button, clears the recent-task bundle and finishes every
            // activity held by ActivityTracker. finishAndRemoveTask needs API 21, so older
            // versions use finishAffinity.
            METHOD_EXIT_TASK -> {
                val button = FloatButton.floatButton
                button?.dismissAndFinishTarget()
                appBrandBundleMap["recentTaskName"] = null
                val stack = ActivityTracker.getActivityStack()
                for (i in stack) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        i.finishAndRemoveTask()
                    } else {
                        i.finishAffinity()
                    }
                }
            }
        }
        return null
    }

    /**
     * The data operations are unsupported because the provider is meant to be used only through
     * call().
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        throw UnsupportedOperationException("Not implement in AppBrand")
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        throw UnsupportedOperationException("Not implement in AppBrand")
    }

    override fun onCreate(): Boolean {
        MLog.i("AppBrandContentProvider onCreate")
        val context: Context = context ?: return false
        var authority = queryAuthority(context)
        if (authority != null) {
            if (mUri == null) {
                authority = "content://$authority"
                mUri = Uri.parse(authority)
            }
            return true
        }
        return false
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        throw UnsupportedOperationException("Not implement in AppBrand")
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        throw UnsupportedOperationException("Not implement in AppBrand")
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    @NBSInstrumented
    companion object {
        const val METHOD_OPEN_WEBVIEW = "openWebview"
        const val METHOD_SHOW_FLOAT_WINDOW = "showFloatWindow"
        const val METHOD_HIDE_FLOAT_WINDOW = "hideFloatWindow"
        internal const val METHOD_SAVE_RECENT_TASK = "saveRecentTask"
        internal const val METHOD_RESTORE_RECENT_TASK = "storeRecentTask"
        internal const val METHOD_ONCREATE = "onCreate"
        internal const val METHOD_ONDESTROY = "onDestroy"
        const val METHOD_EXIT_TASK = "exitTask"
        /**
         * Identifiers in this list are opened in the shared web activity instead of a separate
         * task. getWhiteList returns this same array instance, so a caller that writes to it
         * changes the list.
         */
        private val WHITE_LIST = arrayOf("com.branoro.wallet.ecard", "cn.midea.ecc.meifu")

        /**
         * Any Throwable from the resolver is logged and turned into null, so a caller cannot tell
         * a failed call from a null reply.
         */
        fun callProvider(context: Context, method: String, arg: String?, extras: Bundle?): Bundle? {
            var bundle: Bundle? = null
            try {
                bundle = context.contentResolver.call(getProviderUri(context), method, arg, extras)
            } catch (e: Throwable) {
                MLog.e(e)
            }
            return bundle
        }

        fun getProviderUri(context: Context): Uri {
            try {
                val cm = ComponentName(context, AppBrandContentProvider::class.java.name)
                val pm = context.packageManager
                if (pm != null) {
                    val info: ProviderInfo = pm.getProviderInfo(cm, 0)
                    return Uri.parse("content://" + info.authority)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return Uri.parse("content://" + context.packageName + "." + AppBrandContentProvider::class.java.name)
        }

        fun getWhiteList(): Array<String> {
            return WHITE_LIST
        }
    }
}
