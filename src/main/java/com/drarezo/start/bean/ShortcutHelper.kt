/*
 * Builds and handles app shortcuts: pinned desktop shortcuts for single modules, a fixed set of
 * four dynamic launcher shortcuts, and the routing that runs when the launch activity is opened
 * from one of them. Every shortcut intent built here targets McLaunchActivity and carries a string
 * extra under IDENTIFIER. start(context, intent) reads that extra back. It opens a built-in screen
 * for the four fixed identifiers, and it treats any other value as a module widget id and loads
 * that module's details. Pinning starts at pinShortcutCompat, whose popup menu reports the user's
 * choice to an OptionCallback. requestAddShortcut loads the module icon off the main thread before
 * the shortcut is built, and the permission prompts open the app's system settings page.
 */
package com.drarezo.start.bean

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build
import android.support.annotation.RequiresApi
import android.support.design.widget.Snackbar
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.support.v4.content.pm.ShortcutManagerCompat
import android.support.v4.view.GravityCompat
import android.support.v4.widget.PopupWindowCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import com.drarezo.base.AppManager
import com.drarezo.contacts.activity.OrganizationActivity
import com.drarezo.log.MLog
import com.drarezo.me.activity.MyQrCodeActivity
import com.drarezo.muc.api.MucSdk
import com.drarezo.search.V5SearchActivity
import com.drarezo.session.widget.sessionshortcut.SessionShortcutAdapter
import com.drarezo.session.widget.sessionshortcut.SessionShortcutDecoration
import com.drarezo.session.widget.sessionshortcut.SessionShortcutType
import com.drarezo.start.activity.McLaunchActivity
import com.drarezo.util.MMKVExtension
import com.drarezo.util.ToastUtils
import com.branoro.bean.ModuleUIHelper
import com.branoro.commonui.CommonApplication
import com.branoro.connect.BuildConfig
import com.branoro.connect.R
import com.branoro.fragment.McDialogFragment
import com.branoro.map.sdk.bean.ModuleBean
import com.branoro.map.sdk.model.ModuleInfo
import com.branoro.utils.AppUtil
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class ShortcutHelper {

    companion object {

        /**
         * Extra key under which every shortcut intent built here stores its identifier, and which
         * start(context, intent) reads back.
         */
        const val IDENTIFIER = "identifier"

        /**
         * These four values serve both as ShortcutInfo ids and as the extra values matched in
         * start; any other extra value is treated as a module widget id.
         */
        private const val IDENTIFIER_ORG = "mc://com.drarezo.shortcut.org"
        private const val IDENTIFIER_SCAN = "mc://com.drarezo.shortcut.scan"
        private const val IDENTIFIER_SEARCH = "mc://com.drarezo.shortcut.search"
        private const val IDENTIFIER_MYQRCODE = "mc://com.drarezo.shortcut.myqrcode"

        /**
         * Goes on only when the launcher supports pinned shortcuts; otherwise it shows just a long
         * toast. While the stored "shortcut_setting_not_show_tip" flag is false, a dialog offers
         * the app settings page, a no-longer-remind choice that sets the flag, or back, which only
         * logs.
         */
        @JvmStatic
        fun requestAddShortcut(context: Context, module: ModuleInfo) {
            if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
                val hasShortcut = MMKVExtension.defaultMMKV().getBoolean("shortcut_setting_not_show_tip", false)
                if (hasShortcut.not()) {
                    // Non-null assertion: throws NullPointerException if no current activity is
                    // tracked at this moment.
                    val activity = AppManager.getCurrentActivity()!!
                    AlertDialog.Builder(activity)
                            .setTitle(R.string.p_start_try_to_add_to_desktop)
                            .setMessage(R.string.p_start_try_to_add_to_desktop_msg)
                            .setPositiveButton(R.string.p_start_permission_setting) { dialog, which ->
                                toSelfSetting(activity)
                            }
                            .setNeutralButton(R.string.p_start_no_longer_remind) { dialog, which ->
                                MMKVExtension.defaultMMKV().putBoolean("shortcut_setting_not_show_tip", true)
                            }
                            .setNegativeButton(R.string.p_start_back) { dialog, which ->
                                MLog.d("User click back")
                            }
                            .show()
                }
                // The dialog does not block, so this runs right after it is shown, whether or not
                // the dialog appeared.
                addShortcut(context, module)
            } else {
                ToastUtils.showLong(context, "系统不支持创建桌面快捷方式")
            }
        }

        /**
         * Emits the single icon string, maps it to a Bitmap through IconBitmapFunction, and
         * subscribes on the app pool so the conversion runs off the caller's thread.
         */
        private fun iconObservable(context: Context, icon: String): Observable<Bitmap> {
            return Observable.just(icon)
                    .map(IconBitmapFunction(context, icon))
                    .subscribeOn(AppUtil.appPool())
        }


        /**
         * Shows a popup menu at anchorView with three entries: add to desktop, module detail and
         * remove sort. A tap first dismisses the popup and then calls the matching OptionCallback
         * method. While the popup is open, the anchor's icon drawable carries a multiply colour
         * filter, which is cleared on dismiss.
         */
        private fun showOptionDialog(context: Context, anchorView: View, callback: OptionCallback) {
            val contentView = LayoutInflater.from(context).inflate(R.layout.view_session_shortcut_layout, null)
            val triangle = contentView.findViewById<ImageView>(R.id.iv_triangle)
            // The pointer triangle in this shared layout stays hidden for this menu.
            triangle.visibility = View.GONE
            val recyclerView = contentView.findViewById<RecyclerView>(com.branoro.out.css.R.id.recyclerView)
            recyclerView.addItemDecoration(SessionShortcutDecoration(context))
            val layoutManager = LinearLayoutManager(context)
            layoutManager.orientation = LinearLayoutManager.VERTICAL
            recyclerView.layoutManager = layoutManager
            // The order in which entries are added here is the order they appear in the menu.
            val shortcutDatas = ArrayList<SessionShortcutType>()
            shortcutDatas.add(SessionShortcutType.SHORTCUT_ADD_TO_DESKTOP)
            shortcutDatas.add(SessionShortcutType.SHORTCUT_MODULE_DETAIL)
            shortcutDatas.add(SessionShortcutType.SHORTCUT_REMOVE_SORT)
            val adapter = SessionShortcutAdapter(shortcutDatas)
            recyclerView.adapter = adapter
            val popupWindow = PopupWindow(
                    contentView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            contentView.isFocusable = true
            contentView.isFocusableInTouchMode = true
            // Because of the ?. chain, an anchor without icon_iv, or whose icon has no drawable,
            // gets no tint and has nothing to clear.
            val iconIv = anchorView.findViewById<ImageView>(com.branoro.wrap.R.id.icon_iv)
            iconIv?.drawable?.setColorFilter(-0x777778, PorterDuff.Mode.MULTIPLY)
            popupWindow.setOnDismissListener {
                iconIv?.drawable?.clearColorFilter()
            }
            // A transparent background, together with isOutsideTouchable, lets a touch outside the
            // window dismiss it.
            popupWindow.setBackgroundDrawable(ColorDrawable(0))
            popupWindow.isFocusable = true
            popupWindow.isOutsideTouchable = true
            adapter.setOnItemClickListener { adapter, _, position ->
                popupWindow.dismiss()
                // The else branch ignores any other type; only the three entries added above can
                // be tapped.
                when (adapter.getItem(position)) {
                    SessionShortcutType.SHORTCUT_ADD_TO_DESKTOP -> {
                        callback.add()
                    }
                    SessionShortcutType.SHORTCUT_MODULE_DETAIL -> {
                        callback.detail()
                    }
                    SessionShortcutType.SHORTCUT_REMOVE_SORT -> {
                        callback.removeSort()
                    }
                    else -> {
                    }
                }
            }

            // The content is measured before showing because the window is WRAP_CONTENT, and
            // measuredHeight is needed for the vertical offset below.
            contentView.measure(
                    makeDropDownMeasureSpec(popupWindow.width),
                    makeDropDownMeasureSpec(popupWindow.height))
            // The negative yoff lifts the popup by the content height plus the anchor height, so
            // it appears above the anchor, aligned to the anchor's start edge. For example, 300 px
            // of content and a 120 px anchor give yoff -420.
            PopupWindowCompat.showAsDropDown(popupWindow, anchorView, 0, -Math.abs(contentView.measuredHeight + anchorView.height), GravityCompat.START)
        }

        /**
         * Turns a popup size from LayoutParams into a MeasureSpec: WRAP_CONTENT gives mode
         * UNSPECIFIED and every other value gives EXACTLY, with the size taken by getSize.
         */
        private fun makeDropDownMeasureSpec(measureSpec: Int): Int {
            val mode = if (measureSpec == ViewGroup.LayoutParams.WRAP_CONTENT) {
                View.MeasureSpec.UNSPECIFIED
            } else {
                View.MeasureSpec.EXACTLY
            }
            return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(measureSpec), mode)
        }

        /**
         * Entry point for the module menu; PinOptionCallback receives the user's choice for this
         * module.
         */
        fun pinShortcutCompat(context: Context, module: ModuleInfo, anchorView: View) {
            showOptionDialog(context, anchorView, PinOptionCallback(context,module))
        }

        /**
         * The icon loads on the app pool, and then, on the main thread, ShortcutInfoConsumer gets
         * the bitmap. doFinally runs ShortcutFinallyAction after success, error or disposal. The
         * onNext handler is empty because doOnNext does the work; errors are only logged.
         */
        private fun addShortcut(context: Context, module: ModuleInfo) {
            val iconUrl = module.icon
            iconObservable(context, iconUrl)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(ShortcutInfoConsumer(context,module))
                    .doFinally(ShortcutFinallyAction(context))
                    .subscribe({ _ -> }, { e -> MLog.e(e) })
        }

        /**
         * Shows the add-to-desktop hint on the current activity's view with id main, and its
         * action opens the app settings page. Throws NullPointerException when there is no current
         * activity or that view is missing.
         */
        internal fun showSnackbar(context: Context) {
            val activity = AppManager.getCurrentActivity()
            val view = activity?.findViewById<View>(R.id.main) ?: throw NullPointerException()
            // setDuration(2000) replaces the LENGTH_INDEFINITE given to make, so the bar hides
            // after 2000 ms.
            val duration = 2000
            Snackbar.make(view, R.string.p_start_try_to_add_to_desktop, Snackbar.LENGTH_INDEFINITE)
                    .setText(R.string.p_start_try_to_add_to_desktop)
                    .setActionTextColor(ContextCompat.getColor(context, com.exmidea.R.color.A06))
                    .setAction(R.string.p_start_permission_setting) {
                        toSelfSetting(context)
                    }
                    .setDuration(duration).apply {
                        // Turns the message text white by looking up the text view inside the
                        // snackbar's own layout.
                        this.view.findViewById<TextView>(com.exmidea.R.id.snackbar_text).setTextColor(ContextCompat.getColor(context, com.exmidea.R.color.white))
                    }.show()
        }

        /**
         * Opens the system app-details page for this package. NEW_TASK lets it start from a
         * context that is not an activity.
         */
        internal fun toSelfSetting(context: Context) {
            val localIntent = Intent()
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (Build.VERSION.SDK_INT >= 9) {
                localIntent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                localIntent.data = Uri.fromParts("package", context.packageName, null)
            } else if (Build.VERSION.SDK_INT <= 8) {
                localIntent.action = Intent.ACTION_VIEW
                localIntent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails")
                localIntent.putExtra("com.android.settings.ApplicationPkgName", context.packageName)
            }
            context.startActivity(localIntent)
        }

        /**
         * When the F_SHORTCUT build flag is on and the API level is 25 or higher, replaces the
         * whole dynamic shortcut list with four entries: scan, search, my QR code and
         * organization, ranked 0 to 3. Otherwise it does nothing. Assigning dynamicShortcuts
         * removes any earlier dynamic shortcuts that are not in this list.
         */
        fun dynamicShortcuts(context: Context) {
            if (BuildConfig.F_SHORTCUT && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                val shortcutManager = context.getSystemService(ShortcutManager::class.java)
                val infoList = ArrayList<ShortcutInfo>()
                infoList.add(createScanShortcut(context))
                infoList.add(createSearchShortcut(context))
                infoList.add(createMyQrcodeShortcut(context))
                infoList.add(createOrgShortcut(context))
                shortcutManager.dynamicShortcuts = infoList
            }
        }

        /**
         * The four builders share one pattern: an ACTION_VIEW intent to McLaunchActivity carrying
         * IDENTIFIER, a ShortcutInfo id equal to that identifier, one string for both labels, a
         * resource icon and a fixed rank.
         */
        @RequiresApi(Build.VERSION_CODES.N_MR1)
        private fun createScanShortcut(context:Context): ShortcutInfo {
            val intent = Intent(context, McLaunchActivity::class.java)
            // ShortcutInfo requires its intent to have an action set, otherwise setIntent throws,
            // so every builder sets ACTION_VIEW.
            intent.action = Intent.ACTION_VIEW
            intent.putExtra(IDENTIFIER, IDENTIFIER_SCAN)
            return ShortcutInfo.Builder(context, IDENTIFIER_SCAN)
                    .setShortLabel(context.getString(R.string.session_shortcut_new_scan))
                    .setLongLabel(context.getString(R.string.session_shortcut_new_scan))
                    .setIcon(Icon.createWithResource(context, R.drawable.p_start_shortcut_scan))
                    .setRank(0)
                    .setIntent(intent)
                    .build()
        }

        @RequiresApi(Build.VERSION_CODES.N_MR1)
        private fun createSearchShortcut(context:Context): ShortcutInfo {
            val intent = Intent(context, McLaunchActivity::class.java)
            intent.action = Intent.ACTION_VIEW
            intent.putExtra(IDENTIFIER, IDENTIFIER_SEARCH)
            return ShortcutInfo.Builder(context, IDENTIFIER_SEARCH)
                    .setShortLabel(context.getString(com.branoro.wrap.R.string.message_search))
                    .setLongLabel(context.getString(com.branoro.wrap.R.string.message_search))
                    .setIcon(Icon.createWithResource(context, R.drawable.p_start_shortcut_search))
                    .setRank(1)
                    .setIntent(intent)
                    .build()
        }

        @RequiresApi(Build.VERSION_CODES.N_MR1)
        private fun createMyQrcodeShortcut(context:Context): ShortcutInfo {
            val intent = Intent(context, McLaunchActivity::class.java)
            // The uid is captured when the list is built, and the stored intent keeps that value
            // until dynamicShortcuts runs again.
            intent.putExtra("uid", MucSdk.uid())
            intent.action = Intent.ACTION_VIEW
            intent.putExtra(IDENTIFIER, IDENTIFIER_MYQRCODE)
            return ShortcutInfo.Builder(context, IDENTIFIER_MYQRCODE)
                    .setShortLabel(context.getString(R.string.p_start_visiting_card))
                    .setLongLabel(context.getString(R.string.p_start_visiting_card))
                    .setIcon(Icon.createWithResource(context, R.drawable.p_start_shortcut_visiting_card))
                    .setIntent(intent)
                    .setRank(2)
                    .build()
        }

        @RequiresApi(Build.VERSION_CODES.N_MR1)
        private  fun createOrgShortcut(context:Context): ShortcutInfo {
            val intent = Intent(context, McLaunchActivity::class.java)
            intent.action = Intent.ACTION_VIEW
            intent.putExtra(IDENTIFIER, IDENTIFIER_ORG)
            return ShortcutInfo.Builder(context, IDENTIFIER_ORG)
                    .setShortLabel(context.getString(com.branoro.wrap.R.string.organization))
                    .setLongLabel(context.getString(com.branoro.wrap.R.string.organization))
                    .setIcon(Icon.createWithResource(context, R.drawable.p_start_shortcut_org))
                    .setIntent(intent)
                    .setRank(3)
                    .build()
        }

        /**
         * Called with the intent that opened the launch activity; logs the identifier extra and
         * dispatches on it.
         */
        fun start(context: Context, intent: Intent) {
            val identifier = intent.getStringExtra(ShortcutHelper.IDENTIFIER)
            MLog.d("McLaunch: $identifier")
            start(context, identifier)
        }

        /**
         * The four built-in ids open their screen, or for scan request the camera permission, and
         * then return. Any other string falls through to the module lookup. context must be a
         * FragmentActivity, and a McLaunchActivity for scan, or the casts throw
         * ClassCastException.
         */
        private fun start(context: Context, identifier: String) {
            when (identifier) {
                ShortcutHelper.IDENTIFIER_MYQRCODE -> {
                    context.startActivity(Intent(context, MyQrCodeActivity::class.java).apply {
                        putExtra("uid", MucSdk.uid())
                        flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                    })
                    (context as FragmentActivity).finish()
                    return
                }
                ShortcutHelper.IDENTIFIER_SEARCH -> {
                    context.startActivity(Intent(context, V5SearchActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                    })
                    (context as FragmentActivity).finish()
                    return
                }
                ShortcutHelper.IDENTIFIER_ORG -> {
                    context.startActivity(Intent(context, OrganizationActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                    })
                    (context as FragmentActivity).finish()
                    return
                }
                ShortcutHelper.IDENTIFIER_SCAN -> {
                    //动态权限
                    val activity = context  as McLaunchActivity
                    // CameraPermissionConsumer receives the permission result, and TerminateAction
                    // runs when the request stream ends; the same activity is passed to it twice.
                    RxPermissions(activity)
                            .request(Manifest.permission.CAMERA)
                            .doOnTerminate(TerminateAction(activity,context))
                            .subscribe(CameraPermissionConsumer(activity))
                    return
                }
            }
            // Fetches the widget details for this id, maps them through WidgetDetailFunction to a
            // ModuleInfo, and handles the result on the main thread.
            ModuleBean.getInstance(CommonApplication.getAppContext()).getWidgetDetail(identifier)
                    .map(WidgetDetailFunction(context,identifier))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ moduleInfo ->
                        if (!moduleInfo.isDeprecated) {
                            ModuleUIHelper.handleShortcutModule(context as FragmentActivity, moduleInfo)
                        } else {
                            val dialogFragment = McDialogFragment.newInstance(AlertDialog.Builder(context)
                                    .setTitle(com.branoro.wrap.R.string.warmprompt)
                                    .setMessage(R.string.module_is_ban)
                                    .setPositiveButton(android.R.string.ok) { dialog, which ->
                                        (context as FragmentActivity).finish()
                                    }.create())
                            // Back presses and outside touches cannot dismiss the dialog, so OK,
                            // which also finishes the activity, is the only way out.
                            dialogFragment.isCancelable = false
                            dialogFragment.show((context as FragmentActivity).supportFragmentManager)
                        }
                    }, { e ->
                        MLog.e(e)
                        // On any load error the user sees a short network-error toast, and the
                        // launch activity then closes.
                        ToastUtils.showShort(context, R.string.p_start_launch_netword_error)
                        (context as FragmentActivity).finish()
                    })
        }

        /**
         * Receives the three popup menu choices from showOptionDialog: one method per tap, called
         * after the popup is dismissed.
         */
        interface OptionCallback {
            fun add()

            fun detail()

            fun removeSort()
        }
    }
}
