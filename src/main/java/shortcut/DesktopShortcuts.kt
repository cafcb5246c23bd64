/*
 * Creates and handles home-screen shortcuts: a fixed set of four dynamic app shortcuts,
 * user-pinned shortcuts for single modules, and the long-press popup that offers pinning. Every
 * shortcut launches McLaunchActivity with an identifier extra. handleLaunchIntent reads that
 * extra, and handleShortcutLaunch routes it either to a built-in screen or, for module pins, to a
 * widget-detail lookup. Pinning loads the module icon on a background pool, falls back to a
 * bundled drawable if that fails, and then requests the pin on the main thread. One stored
 * boolean, "shortcut_setting_not_show_tip", decides whether the user sees a settings dialog before
 * pinning or a snackbar after it.
 */
package shortcut

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import androidx.core.widget.PopupWindowCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.drarezo.app.activity.ModuleDetailActivity
import com.drarezo.app.activity.V5AppStoreActivity
import com.drarezo.contacts.activity.OrganizationActivity
import com.drarezo.log.MLog
import com.drarezo.me.activity.MyQrCodeActivity
import com.drarezo.muc.api.MucSdk
import com.drarezo.search.V5SearchActivity
import com.drarezo.session.widget.sessionshortcut.SessionShortcutAdapter
import com.drarezo.session.widget.sessionshortcut.SessionShortcutDecoration
import com.drarezo.session.widget.sessionshortcut.SessionShortcutType
import com.drarezo.start.activity.McLaunchActivity
import com.drarezo.start.widget.ShortcutReceiver
import com.branoro.utils.BuildConfigHelper
import com.drarezo.util.MMKVExtension
import com.drarezo.util.ToastUtils
import com.branoro.commonui.CommonApplication
import com.branoro.connect.R
import com.branoro.glide.GlideApp
import com.branoro.glide.GlideUtil
import com.branoro.map.sdk.bean.ModuleBean
import com.branoro.map.sdk.model.ModuleInfo
import com.branoro.utils.AppUtil
import app.display.ActivityTracker
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.ArrayList

class DesktopShortcuts {
    companion object ShortcutCompanion {
        /**
         * Intent extra key written by every shortcut built here and read back by
         * handleLaunchIntent. Shortcuts already placed on launchers keep the old key, so changing
         * it stops them from routing.
         */
        const val EXTRA_IDENTIFIER = "identifier"

        /**
         * These IDs are used both as shortcut IDs and as the identifier extra, so
         * handleShortcutLaunch can match them directly. Module pins carry the bare module
         * identifier instead and fall through to its else branch.
         */
        const val SCAN_SHORTCUT_ID = "mc://com.drarezo.shortcut.scan"
        const val SEARCH_SHORTCUT_ID = "mc://com.drarezo.shortcut.search"
        const val MY_QR_SHORTCUT_ID = "mc://com.drarezo.shortcut.myqrcode"
        const val ORG_SHORTCUT_ID = "mc://com.drarezo.shortcut.org"


        private fun pinIconShortcut(context: Context, info: ModuleInfo) {

            val icon: String = info.icon

            // loadIconBitmap already subscribes on the app pool, and observeOn moves the shortcut
            // building and the pin request back to the main thread.
            loadIconBitmap(context, icon)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext { bitmap ->
                        MLog.d("Icon bitmap size: ${bitmap.rowBytes * bitmap.height}")
                        val shortcutIntent = Intent(context, McLaunchActivity::class.java)
                        shortcutIntent.action = Intent.ACTION_VIEW
                        shortcutIntent.putExtra(EXTRA_IDENTIFIER, info.identifier)
                        val shortcut = ShortcutInfoCompat.Builder(context, "mc://${info.identifier}")
                                .setIcon(IconCompat.createWithBitmap(bitmap))
                                .setShortLabel(info.name)
                                .setIntent(shortcutIntent)
                                .build()
                        val callbackIntent = Intent(context, ShortcutReceiver::class.java)
                        // Request code 0 with FLAG_UPDATE_CURRENT means every pin request shares
                        // one broadcast PendingIntent. The launcher sends it to ShortcutReceiver
                        // only after the user accepts the pin.
                        val pendingIntent = PendingIntent.getBroadcast(context, 0, callbackIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                        ShortcutManagerCompat.requestPinShortcut(context, shortcut, pendingIntent.intentSender)

                    }
                    .doFinally {
                        // The tip dialog is suppressed, so the hint is shown as a snackbar instead
                        if (MMKVExtension.defaultMMKV().getBoolean("shortcut_setting_not_show_tip", false)) {
                            showAddShortcutSnackbar(context)
                        }
                    }
                    .subscribe()
        }

        /**
         * Ranks order the four dynamic shortcuts: scan 0, search 1, my QR 2, organization 3. The
         * uid is also put into this intent, but handleShortcutLaunch reads MucSdk.uid() again when
         * it opens the QR screen.
         */
        @RequiresApi(Build.VERSION_CODES.N_MR1)
        private fun createMyQrShortcut(context: Context) = ShortcutInfo.Builder(context, MY_QR_SHORTCUT_ID)
                .setShortLabel(context.getString(R.string.p_start_visiting_card))
                .setLongLabel(context.getString(R.string.p_start_visiting_card))
                .setIcon(Icon.createWithResource(context, R.drawable.p_start_shortcut_visiting_card))
                .setIntent(Intent(context, McLaunchActivity::class.java).apply {
                    putExtra("uid", MucSdk.uid())
                    action = Intent.ACTION_VIEW
                    putExtra(EXTRA_IDENTIFIER, MY_QR_SHORTCUT_ID)
                })
                .setRank(2)
                .build()

        /**
         * Organization entry at rank 3. Its intent carries only the action and the identifier.
         */
        @RequiresApi(Build.VERSION_CODES.N_MR1)
        private fun createOrgShortcut(context: Context) = ShortcutInfo.Builder(context, ORG_SHORTCUT_ID)
                .setShortLabel(context.getString(com.branoro.wrap.R.string.organization))
                .setLongLabel(context.getString(com.branoro.wrap.R.string.organization))
                .setIcon(Icon.createWithResource(context, R.drawable.p_start_shortcut_org))
                .setIntent(Intent(context, McLaunchActivity::class.java).apply {
                    action = Intent.ACTION_VIEW
                    putExtra(EXTRA_IDENTIFIER, ORG_SHORTCUT_ID)
                })
                .setRank(3)
                .build()

        /**
         * Rank 0 puts scan first. Launching it goes through a camera permission request in
         * handleShortcutLaunch instead of opening a screen directly.
         */
        @RequiresApi(Build.VERSION_CODES.N_MR1)
        private fun createScanShortcut(context: Context) = ShortcutInfo.Builder(context, SCAN_SHORTCUT_ID)
                .setShortLabel(context.getString(R.string.session_shortcut_new_scan))
                .setLongLabel(context.getString(R.string.session_shortcut_new_scan))
                .setIcon(Icon.createWithResource(context, R.drawable.p_start_shortcut_scan))
                .setRank(0)
                .setIntent(Intent(context, McLaunchActivity::class.java).apply {
                    action = Intent.ACTION_VIEW
                    putExtra(EXTRA_IDENTIFIER, SCAN_SHORTCUT_ID)
                })
                .build()

        /**
         * Rank 1. When launched, it opens V5SearchActivity and finishes the launching activity.
         */
        @RequiresApi(Build.VERSION_CODES.N_MR1)
        private fun createSearchShortcut(context: Context) = ShortcutInfo.Builder(context, SEARCH_SHORTCUT_ID)
                .setShortLabel(context.getString(com.branoro.wrap.R.string.message_search))
                .setLongLabel(context.getString(com.branoro.wrap.R.string.message_search))
                .setIcon(Icon.createWithResource(context, R.drawable.p_start_shortcut_search))
                .setRank(1)
                .setIntent(Intent(context, McLaunchActivity::class.java).apply {
                    action = Intent.ACTION_VIEW
                    putExtra(EXTRA_IDENTIFIER, SEARCH_SHORTCUT_ID)

                })
                .build()

        /**
         * Blocks on Glide's submit().get() inside map, which is why subscribeOn moves the work to
         * AppUtil.appPool(). The image gets the profile transform and a 100x100 override. Any
         * exception from the load is swallowed and the bundled default drawable is decoded
         * instead, so a failed download still emits one bitmap and not an error.
         */
        private fun loadIconBitmap(context: Context, s: String): Observable<Bitmap> = Observable.just(s)
                .map {
                    try {
                        return@map GlideApp.with(context)
                                .asBitmap()
                                .load(s)
                                .transform(GlideUtil.createProfileTransform(context))
                                .override(100, 100)
                                .submit()
                                .get()
                    } catch (e: Exception) {
                    }
                    return@map BitmapFactory.decodeResource(context.resources, R.drawable.p_start_shortcut_default)
                }
                .subscribeOn(AppUtil.appPool())



        /**
         * Callbacks for the three popup entries. showShortcutPopup calls at most one of them per
         * click and then dismisses the popup.
         */
        interface ShortcutMenuListener {
            fun onAddToDesktop()
            fun onRemoveSort()
            fun onModuleDetail()
        }

        // WRAP_CONTENT is measured unconstrained, any other value as an exact size
        private fun toMeasureSpec(value: Int): Int {
            // For example, 300 gives an EXACTLY spec of 300. The popup here is built with
            // WRAP_CONTENT on both sides, so both axes are measured UNSPECIFIED.
            val mode = if (value == ViewGroup.LayoutParams.WRAP_CONTENT) {
                View.MeasureSpec.UNSPECIFIED
            } else {
                View.MeasureSpec.EXACTLY
            }
            return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(value), mode)
        }

        /**
         * Inflates the session shortcut layout without a parent, fills its list with three fixed
         * entries and shows it anchored to view. The content is measured before showing because
         * its height sets the vertical offset.
         */
        private fun showShortcutPopup(context: Context, view: View, listener: ShortcutMenuListener?) {
            val popRootView = LayoutInflater.from(context).inflate(R.layout.view_session_shortcut_layout, null)
            // The pointer triangle is hidden here. The !! means the layout must contain
            // iv_triangle, or this throws.
            popRootView.findViewById<ImageView>(R.id.iv_triangle)!!.visibility = View.GONE
            val recyclerView = popRootView.findViewById<RecyclerView>(com.branoro.out.css.R.id.recyclerView)!!
            recyclerView.addItemDecoration(SessionShortcutDecoration(context))
            val manager = LinearLayoutManager(context)
            manager.orientation = LinearLayoutManager.VERTICAL
            recyclerView.layoutManager = manager
            // Entries appear in this order: add to desktop, module detail, remove sort.
            val list = ArrayList<SessionShortcutType>()
            list.add(SessionShortcutType.SHORTCUT_ADD_TO_DESKTOP)
            list.add(SessionShortcutType.SHORTCUT_MODULE_DETAIL)
            list.add(SessionShortcutType.SHORTCUT_REMOVE_SORT)
            val adapter = SessionShortcutAdapter(list)
            recyclerView.adapter = adapter
            val popupWindow = PopupWindow(
                    popRootView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            )
            popRootView.isFocusable = true
            popRootView.isFocusableInTouchMode = true

            val iconIv = view.findViewById<ImageView>(com.branoro.wrap.R.id.icon_iv)

            // While the popup is open, the anchor's icon is darkened by multiplying it with gray.
            // The dismiss listener clears the filter, so every way of dismissing restores it. If
            // the anchor has no icon_iv, nothing is tinted.
            iconIv?.let { ivIcon ->
                ivIcon.drawable?.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY)
                popupWindow.setOnDismissListener {
                    ivIcon.drawable?.clearColorFilter()
                }
            }

            // A transparent background together with outside-touchable lets a tap outside the
            // popup dismiss it.
            popupWindow.setBackgroundDrawable(ColorDrawable(0))
            popupWindow.isFocusable = true
            popupWindow.isOutsideTouchable = true

            adapter.listener = object : SessionShortcutAdapter.OnShortcutClickListener {
                override fun onShortcutClick(type: SessionShortcutType?) {
                    type?.let {
                        when (type) {
                            SessionShortcutType.SHORTCUT_ADD_TO_DESKTOP -> {
                                listener?.onAddToDesktop()
                            }
                            SessionShortcutType.SHORTCUT_MODULE_DETAIL -> {
                                listener?.onModuleDetail()
                            }
                            SessionShortcutType.SHORTCUT_REMOVE_SORT -> {
                                listener?.onRemoveSort()
                            }
                            else -> {

                            }
                        }
                    }
                    // Runs after every click, including a null type or one the when does not list,
                    // so the popup always closes.
                    popupWindow.dismiss()
                }
            }
            popupWindow.contentView.measure(
                    toMeasureSpec(popupWindow.width),
                    toMeasureSpec(popupWindow.height))
            // The drop-down is shifted up by the popup height plus the anchor height, so the
            // popup's bottom sits at the anchor's top. For example, a 240 px popup over an 80 px
            // anchor gives a yoff of -320.
            PopupWindowCompat.showAsDropDown(
                    popupWindow,
                    view,
                    0,
                    -Math.abs(popupWindow.contentView.measuredHeight + view.height),
                    Gravity.START)
        }

        /**
         * Needs a tracked current activity that contains a view with id main, or the !! throws.
         * setDuration(2000) replaces the indefinite length given to make, so the snackbar hides
         * after 2000 ms. Its action opens the app's settings page.
         */
        private fun showAddShortcutSnackbar(context: Context) {
            val anchorView: View = ActivityTracker.currentActivity()?.findViewById<View>(R.id.main)!!
            Snackbar.make(anchorView, R.string.p_start_try_to_add_to_desktop, Snackbar.LENGTH_INDEFINITE)
                    .setText(R.string.p_start_try_to_add_to_desktop)
                    .setActionTextColor(ContextCompat.getColor(context, com.exmidea.R.color.A06))
                    .setAction(R.string.p_start_permission_setting, object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            DesktopShortcuts.openAppSettings(context)
                        }
                    })
                    .setDuration(2000)
                    .apply {
                        val snackbarView = this.view
                        // The snackbar view must contain snackbar_text. Its text is recoloured
                        // white so it stands out from the A06 action colour.
                        val textView: TextView = snackbarView.findViewById<TextView>(com.exmidea.R.id.snackbar_text)!!
                        textView.setTextColor(ContextCompat.getColor(context, com.exmidea.R.color.white))
                    }
                    .show()
        }

        /**
         * Routes an identifier taken from a launch intent. The built-in screen branches cast
         * context to FragmentActivity and finish it right after starting the target, so context
         * must be the launching activity.
         */
        private fun handleShortcutLaunch(context: Context, s: String) {
            when (s) {
                DesktopShortcuts.ShortcutCompanion.SCAN_SHORTCUT_ID -> {
                    // Scan requires context to be McLaunchActivity, because RxPermissions needs
                    // that activity to request CAMERA. What follows is left to the action and
                    // consumer classes.
                    val activity = context as McLaunchActivity
                    val rxPermissions = RxPermissions(activity)
                    rxPermissions.request(Manifest.permission.CAMERA)
                            .doOnTerminate(CameraPermissionAction(activity, context))
                            .subscribe(CameraPermissionConsumer(activity))
                }
                DesktopShortcuts.ShortcutCompanion.ORG_SHORTCUT_ID -> {
                    Intent(context, OrganizationActivity::class.java)
                            .apply {
                                flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                            }
                            .let {
                                context.startActivity(it)
                                (context as FragmentActivity).finish()
                            }
                }
                DesktopShortcuts.ShortcutCompanion.SEARCH_SHORTCUT_ID -> {
                    Intent(context, V5SearchActivity::class.java)
                            .apply {
                                flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                            }
                            .let {
                                context.startActivity(it)
                                (context as FragmentActivity).finish()
                            }
                }
                // The uid passed to MyQrCodeActivity is read from MucSdk at launch time, not from
                // the shortcut's own intent.
                DesktopShortcuts.ShortcutCompanion.MY_QR_SHORTCUT_ID -> {
                    Intent(context, MyQrCodeActivity::class.java)
                            .apply {
                                putExtra("uid", MucSdk.uid())
                                flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                            }
                            .let {
                                context.startActivity(it)
                                (context as FragmentActivity).finish()
                            }
                }
                else -> {
                    // Any other identifier is treated as a module. Its widget detail is fetched,
                    // mapped together with the identifier and delivered on the main thread, and
                    // failures go to WidgetErrorConsumer.
                    ModuleBean.getInstance(CommonApplication.getAppContext())
                            .getWidgetDetail(s)
                            .map(WidgetDetailMapper(context, s))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(WidgetDetailConsumer(context), WidgetErrorConsumer(context))
                }
            }
        }

        /**
         * Opens the system detail page for this package. FLAG_ACTIVITY_NEW_TASK allows starting it
         * from a context that is not an activity, such as the one the snackbar action holds.
         */
        private fun openAppSettings(context: Context) {
            val intent = Intent()
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                intent.data = Uri.fromParts("package", context.packageName, null)
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                intent.action = Intent.ACTION_VIEW
                intent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails")
                intent.putExtra("com.android.settings.ApplicationPkgName", context.packageName)
            }
            context.startActivity(intent)
        }

        /**
         * Does nothing unless BuildConfigHelper.fShortCut() returns true, or below API 25 (N_MR1),
         * where ShortcutManager does not exist. Setting dynamicShortcuts replaces the whole
         * dynamic set, so repeated calls leave exactly these four.
         */
        fun refreshDynamicShortcuts(context: Context) {
            if (!BuildConfigHelper.fShortCut()) return
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                val manager: ShortcutManager = context.getSystemService(ShortcutManager::class.java)!!
                val shortcuts = mutableListOf<ShortcutInfo>()
                shortcuts.add(createScanShortcut(context))
                shortcuts.add(createSearchShortcut(context))
                shortcuts.add(createMyQrShortcut(context))
                shortcuts.add(createOrgShortcut(context))
                manager.dynamicShortcuts = shortcuts
            }
        }

        /**
         * Binds the popup entries to module actions: detail opens ModuleDetailActivity for this
         * module, remove sort opens V5AppStoreActivity with true, and add to desktop pins the
         * module.
         */
        fun showModuleMenu(context: Context, module: ModuleInfo, anchorView: View) {
            showShortcutPopup(context, anchorView, object : ShortcutMenuListener {
                override fun onModuleDetail() {
                    ModuleDetailActivity.start(context, module)
                }

                override fun onRemoveSort() {
                    V5AppStoreActivity.start(context, true)
                }

                override fun onAddToDesktop() {
                    pinModuleShortcut(context, module)
                }
            })
        }

        /**
         * If the launcher supports pin requests, this may show a dialog pointing to app settings
         * and then requests the pin at once, without waiting for the dialog. After the user picks
         * no longer remind, the dialog stops appearing and pinIconShortcut shows the snackbar
         * instead. Without pin support, it only shows a long toast.
         */
        @JvmStatic
        fun pinModuleShortcut(context: Context, module: ModuleInfo) {
            if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
                if (!MMKVExtension.defaultMMKV().getBoolean("shortcut_setting_not_show_tip", false)) {
                    // The dialog is built on the tracked current activity, not on context, and the
                    // !! throws if no activity is tracked.
                    val activity = ActivityTracker.currentActivity()!!
                    AlertDialog.Builder(activity)
                            .setTitle(R.string.p_start_try_to_add_to_desktop)
                            .setMessage(R.string.p_start_try_to_add_to_desktop_msg)
                            .setPositiveButton(R.string.p_start_permission_setting) { _, _ ->
                                DesktopShortcuts.openAppSettings(activity)
                            }
                            .setNeutralButton(R.string.p_start_no_longer_remind) { _, _ ->
                                MMKVExtension.defaultMMKV().putBoolean("shortcut_setting_not_show_tip", true)
                            }
                            .setNegativeButton(R.string.p_start_back) { _, _ ->
                                MLog.d("User click back")
                            }
                            .show()
                }
                DesktopShortcuts.pinIconShortcut(context, module)
            } else {
                ToastUtils.showLong(context, "系统不支持创建桌面快捷方式")
            }
        }

        /**
         * Called with the intent that started McLaunchActivity. When the identifier extra is
         * absent, as on a normal app launch, it only logs and returns.
         */
        fun handleLaunchIntent(context: Context, intent: Intent) {
            val desktopIdentifier = intent.getStringExtra(EXTRA_IDENTIFIER)
            MLog.d("McLaunch: $desktopIdentifier")
            desktopIdentifier?.let {
                DesktopShortcuts.handleShortcutLaunch(context, it)
            }
        }
    }
}
