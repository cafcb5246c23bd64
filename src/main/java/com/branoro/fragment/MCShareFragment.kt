/*
 * Shows a bottom-sheet share menu whose entries, link data and share behaviour all come from an
 * argument Bundle keyed by the companion constants. onCreateDialog builds the sheet and looks up
 * its views, and onStart copies the arguments into fields, wires the click handlers and calls
 * afterViews. afterViews builds a ShareInfo and picks the visible entries from shareRange,
 * actionType and the configured app secrets. Each click handler acts on that shared state:
 * contacts go through ChooseActivity, favorites through Favorites, copy and browse use the URL,
 * refresh posts an EventBus event, and the social entries go through handleShare and the Umeng
 * ShareAction. The fragment is its own UMShareListener, so it reports success to an optional
 * OnShareListener and closes itself on result, error or cancel.
 */
package com.branoro.fragment

import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.drarezo.base.BaseActivity
import com.drarezo.contacts.choose.ChooseActivity
import com.drarezo.favorites.Favorites
import com.drarezo.log.MLog
import com.branoro.utils.BuildConfigHelper
import com.branoro.utils.ScreenUtils
import com.drarezo.util.SizeUtils
import com.drarezo.util.ToastUtils
import com.branoro.bean.DiffBean
import com.branoro.connect.R
import com.branoro.events.RefreshWebEvent
import com.branoro.model.ShareInfo
import com.branoro.utils.AppUtils
import com.trello.rxlifecycle3.components.support.RxAppCompatDialogFragment
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import app.config.share.ShareHelper
import java.io.ByteArrayOutputStream
import org.greenrobot.eventbus.EventBus

/**
 * Acts as the UMShareListener for the link and downloaded-image shares started in handleShare, so
 * those outcomes arrive in the onStart(platform), onResult, onError and onCancel overrides below.
 */
class MCShareFragment : RxAppCompatDialogFragment(), UMShareListener {
    private var leftMargin: Int = 0
    private var title: String? = null
    private var content: String? = null
    private var imageUrl: String? = null
    private var url: String? = null
    private var widgetId: String? = null
    private var widgetExtra: String? = null
    private var sid: String? = null
    private var wxUrl: String? = null
    private var sharePageTitle: String? = null
    /**
     * Only read in afterViews, where it chooses the default action when the arguments carry none.
     */
    private var openType: Int = 0
    /**
     * Selects the set of visible entries in refreshShareRange: 1, 2 and 3 have their own layouts,
     * and any other value hides nearly everything.
     */
    private var shareRange: Int = 0
    /**
     * Null until the first onStart runs afterViews; the contact, favorite, copy and browse
     * handlers all read it.
     */
    private var shareInfo: ShareInfo? = null
    private var picture: Bitmap? = null
    private var onShareListener: OnShareListener? = null
    private var action: String? = null
    /**
     * Defaults to 1 both here and when read from the Bundle; the value 5 makes imageUrl the shared
     * content instead of a link and also hides the QQ entries.
     */
    private var actionType = 1

    private var share_sns_layout: View? = null
    private var share_cancel: View? = null
    private var share_connect_layout: View? = null
    private var share_star: View? = null
    private var share_copy_url: View? = null
    private var share_weixin_layout: View? = null
    private var share_weixin_circle_layout: View? = null
    private var share_qq_layout: View? = null
    private var share_qzone_layout: View? = null
    private var share_browse: View? = null
    private var share_refresh: View? = null
    private var mc_ic_share_meixin: ImageView? = null
    private var mc_share_to_mc: TextView? = null

    private var line1: View? = null
    private var div: View? = null
    private var line2: View? = null

    /**
     * Invoked only from onResult, that is, after a share that had this fragment set as its
     * callback reports success.
     */
    interface OnShareListener {
        fun onSuccess()
    }

    /**
     * Makes a title-less dialog anchored to the bottom and stretched to full width, then caches
     * its views in fields; this runs before onStart, so the views exist when onStart wires them.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(activity!!, R.style.BottomDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.activity_share)
        dialog.setCanceledOnTouchOutside(true)
        val window = dialog.window
        val lp = window!!.attributes
        lp.gravity = Gravity.BOTTOM
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = lp
        window.setWindowAnimations(R.style.ActionSheetDialogAnimation)
        share_cancel = dialog.findViewById(R.id.share_cancel)
        share_connect_layout = dialog.findViewById(R.id.share_connect_layout)
        share_star = dialog.findViewById(R.id.share_star)
        share_copy_url = dialog.findViewById(R.id.share_copy_url)
        share_weixin_layout = dialog.findViewById(R.id.share_weixin_layout)
        share_weixin_circle_layout = dialog.findViewById(R.id.share_weixin_circle_layout)
        share_qq_layout = dialog.findViewById(R.id.share_qq_layout)
        share_qzone_layout = dialog.findViewById(R.id.share_qzone_layout)
        share_sns_layout = dialog.findViewById(R.id.share_sns_layout)
        share_browse = dialog.findViewById(R.id.share_browse)
        share_refresh = dialog.findViewById(R.id.share_refresh)
        mc_ic_share_meixin = dialog.findViewById(R.id.mc_ic_share_meixin)
        mc_share_to_mc = dialog.findViewById(R.id.mc_share_to_mc)


        line1 = dialog.findViewById(R.id.line1)
        line2 = dialog.findViewById(R.id.line2)
        div = dialog.findViewById(R.id.div)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // The arguments are copied again on every onStart, so each restart rebuilds shareInfo from
        // the same Bundle.
        val bundle = arguments
        if (bundle != null) {
            title = bundle.getString(TITLE_EXTRA)
            content = bundle.getString(CONTENT_EXTRA)
            imageUrl = bundle.getString(IMAGE_URL_EXTRA)
            url = bundle.getString(URL_EXTRA)
            widgetId = bundle.getString(WIDGET_ID_EXTRA)
            widgetExtra = bundle.getString(WIDGET_EXTRA)
            sid = bundle.getString(SID_EXTRA)
            wxUrl = bundle.getString(WX_URL_EXTRA)
            sharePageTitle = bundle.getString(SHARE_PAGE_TITLE_EXTRA)
            openType = bundle.getInt(OPEN_TYPE_EXTRA)
            shareRange = bundle.getInt(SHARE_RANGE_EXTRA)
            picture = bundle.getParcelable(PICTURE_EXTRA)
            action = bundle.getString(ACTION_EXTRA)
            // The explicit default 1 keeps actionType at 1 when the key is absent, instead of the
            // 0 that getInt would otherwise return.
            actionType = bundle.getInt(ACTION_TYPE_EXTRA, 1)
        }

        share_cancel?.setOnClickListener { v: View? -> clickCancel() }
        share_connect_layout?.setOnClickListener { v: View? -> clickShareConnect() }
        share_star?.setOnClickListener { v: View? -> clickShareStar() }
        share_copy_url?.setOnClickListener { v: View? -> clickCopyUrl() }
        share_weixin_layout?.setOnClickListener { v: View? -> clickShareWeixin() }
        share_weixin_circle_layout?.setOnClickListener { v: View? -> clickShareWeiixnCircle() }
        share_qq_layout?.setOnClickListener { v: View? -> clickShareQQ() }
        share_qzone_layout?.setOnClickListener { v: View? -> clickShareQZone() }
        share_sns_layout?.setOnClickListener { v: View? -> clickShareSns() }
        share_browse?.setOnClickListener { v: View? -> browse() }
        share_refresh?.setOnClickListener { v: View? -> refresh() }
        // The app-specific icon and label come from the DiffBean singleton rather than from the
        // arguments.
        mc_ic_share_meixin?.setImageResource(DiffBean.getInstance().shareAppIcon)
        mc_share_to_mc?.setText(DiffBean.getInstance().shareAppText)
        // Runs last because it needs both the copied fields and the views from onCreateDialog.
        afterViews()
    }

    private fun afterViews() {
        val windowWidth = ScreenUtils.getScreenWidth(activity!!)
        // Centers a 344-unit wide row: for example, a screen width of 1080 and a dp2px result of
        // 1032 give a margin of (1080 - 1032) / 2 = 24.
        leftMargin = (windowWidth - SizeUtils.dp2px(activity!!, 344)) / 2

        // An action passed in the arguments wins over the one derived from openType
        val defaultAction = when (openType) {
            // For example, openType 1 with no action in the arguments yields the action "openH5".
            1 -> "openH5"
            2 -> "openLocal"
            else -> "openUrl"
        }
        action = action ?: defaultAction
        // The title, content, URL and image come straight from the arguments, and so does sid; the
        // two nulls are passed as they stand.
        shareInfo = ShareInfo(
            title, content, action,
            null, null, url, imageUrl,
            actionType,
            sid
        )
        shareInfo?.sharePageTitle = sharePageTitle
        shareInfo?.widgetId = widgetId
        shareInfo?.widgetExtra = widgetExtra
        shareInfo?.shareRange = shareRange
        // Must follow the leftMargin computation above, because refreshShareRange applies that
        // margin to the contact and refresh rows.
        refreshShareRange(shareRange)
    }

    /**
     * 取消
     */
    private fun clickCancel() {
        dismiss()
    }

    private fun clickShareSns() {}

    /**
     * 分享给联系人
     */
    private fun clickShareConnect() {
        if (actionType == 5) {
            // The test is a substring match anywhere in the string; a null imageUrl becomes "null"
            // and matches neither branch, so nothing is shared but the dialog still closes.
            if (imageUrl.toString().contains("http")) {
                ShareHelper.getInstance().downloadAndChoose(activity, imageUrl.toString())
            } else if (imageUrl.toString().contains("base64")) {
                ShareHelper.getInstance().shareBase64Image(activity, imageUrl.toString(), null)
            }
        } else {
            // Request code 0; a RESULT_OK from the chooser is handled in onActivityResult.
            startActivityForResult(ChooseActivity.intent(activity).shareInfo(shareInfo).action(5).build(), 0)
        }
        dismiss()
    }

    /**
     * 收藏
     */
    private fun clickShareStar() {
        try {
            val activity = activity
            if (activity != null && shareInfo != null) {
                // A host that is not a BaseActivity throws here; the empty catch swallows it and
                // the finally block still closes the dialog.
                Favorites.getInstance(activity).addShareFavorite(activity as BaseActivity<*>, shareInfo!!)
            }
        } catch (e: Exception) {
        } finally {
            dismiss()
        }
    }

    /**
     * 复制地址
     */
    private fun clickCopyUrl() {
        try {
            val cm = activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // A null shareInfo throws here, which lands in the catch and shows the failure toast
            // instead.
            val shareContent = shareInfo!!.url
            val mClipData = ClipData.newPlainText("text", shareContent)
            cm.setPrimaryClip(mClipData)
            ToastUtils.showShort(activity!!, R.string.mc_copy_success)
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showShort(activity!!, R.string.mc_copy_fail)
        } finally {
            dismiss()
        }
    }

    /**
     * 微信
     */
    private fun clickShareWeixin() {
        // A missing app only shows a toast and leaves the dialog open so another entry can be
        // picked.
        if (AppUtils.isWeChatInstalled(context)) {
            handleShare(SHARE_MEDIA.WEIXIN)
        } else {
            context?.let { ToastUtils.showShort(it, "微信应用未安装") }
        }
    }

    /**
     * 微信朋友圈
     */
    private fun clickShareWeiixnCircle() {
        if (AppUtils.isWeChatInstalled(context)) {
            handleShare(SHARE_MEDIA.WEIXIN_CIRCLE)
        } else {
            context?.let { ToastUtils.showShort(it, "微信应用未安装") }
        }
    }

    /**
     * QQ
     */
    private fun clickShareQQ() {
        if (AppUtils.isQQInstalled(context)) {
            handleShare(SHARE_MEDIA.QQ)
        } else {
            context?.let { ToastUtils.showShort(it, "QQ应用未安装") }
        }
    }

    private fun clickShareQZone() {
        if (AppUtils.isQZoneInstalled(context)) {
            handleShare(SHARE_MEDIA.QZONE)
        } else {
            context?.let { ToastUtils.showShort(it, "QQ空间应用未安装") }
        }
    }


    /**
     * 刷新
     */
    private fun refresh() {
        // Subscribers to RefreshWebEvent on the default EventBus do the actual reload; this
        // fragment only posts the event and closes.
        EventBus.getDefault().post(RefreshWebEvent())
        dismiss()
    }


    /**
     * 在浏览器中打开
     */
    private fun browse() {
        // A null URL, or a URI that no app can handle, closes the dialog without opening anything.
        try {
            val uri = Uri.parse(shareInfo!!.url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        dismiss()
    }

    private fun handleShare(shareMedia: SHARE_MEDIA) {
        // Returning here skips the dismiss at the end, so with no URL and no image the dialog
        // stays open.
        if (TextUtils.isEmpty(url) && TextUtils.isEmpty(imageUrl)) return
        if (actionType == 5) {
            if (imageUrl.toString().contains("http")) {
                // No callback is set on this action, so the listener overrides are not called for
                // a direct image-URL share.
                ShareAction(activity).withMedia(UMImage(activity, imageUrl)).setPlatform(shareMedia)
                    .share()
            } else if (imageUrl.toString().contains("base64")) {
                ShareHelper.getInstance().shareBase64Image(activity, imageUrl.toString(), shareMedia)
            }
        } else {
            if (!TextUtils.isEmpty(url)) {
                val web = UMWeb(url)
                // Fallbacks: a null title becomes "no title", and a null content then takes the
                // title, so both fields are always filled.
                if (this.title == null) this.title = "no title"
                if (this.content == null) this.content = this.title
                web.title = this.title
                web.description = this.content
                // The thumbnail is read directly from the arguments at share time and is not
                // copied into a field in onStart.
                arguments?.let {
                    it.getParcelable<Bitmap>(THUMB_EXTRA)?.let { thumb ->
                        val baos = ByteArrayOutputStream()
                        // PNG is lossless, so the quality value 100 has no effect; the bytes are
                        // wrapped as the web thumbnail.
                        thumb.compress(Bitmap.CompressFormat.PNG, 100, baos)
                        web.setThumb(UMImage(context!!, baos.toByteArray()))
                    }
                }
                val shareAction = ShareAction(activity)
                shareAction.setPlatform(shareMedia)
                shareAction.setCallback(this)
                shareAction.withMedia(web)
                shareAction.share()
            } else if (!TextUtils.isEmpty(imageUrl)) {
                val shareAction = ShareAction(activity)
                shareAction.setPlatform(shareMedia)
                shareAction.setCallback(this)
                val host = activity
                // With no host activity, no load starts and nothing is shared.
                if (host != null) {
                    Glide.with(host).asBitmap()
                        .load(imageUrl).into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                val image = UMImage(host, resource)
                                // The image serves as its own thumbnail, and the share starts only
                                // here, after the bitmap is ready.
                                image.setThumb(image)
                                shareAction.withMedia(image)
                                shareAction.share()
                            }
                        })
                }
            }
        }
        // In the Glide branch this runs right after the load is requested, before onResourceReady
        // delivers the bitmap.
        dismiss()
    }

    /**
     * 刷新显示
     *
     * @param shareRange
     */
    private fun refreshShareRange(shareRange: Int) {
        // 1 shows contacts and favorites only, 2 shows every entry, and 3 shows the WEIXIN,
        // WEIXIN_CIRCLE and QQ entries without contacts.
        when (shareRange) {
            1 -> {
                share_connect_layout?.visibility = View.VISIBLE
                share_sns_layout?.visibility = View.GONE
                share_weixin_layout?.visibility = View.GONE
                share_weixin_circle_layout?.visibility = View.GONE
                share_qq_layout?.visibility = View.GONE
                share_qzone_layout?.visibility = View.GONE
                line1?.visibility = View.VISIBLE
                div?.visibility = View.VISIBLE
                share_browse?.visibility = View.GONE
                share_copy_url?.visibility = View.GONE
                share_star?.visibility = View.VISIBLE
                line2?.visibility = View.VISIBLE
            }
            // This case does not touch browse, copy or star, so those keep the visibility they
            // have in the layout.
            3 -> {
                share_connect_layout?.visibility = View.GONE
                share_sns_layout?.visibility = View.GONE
                share_weixin_layout?.visibility = View.VISIBLE
                share_weixin_circle_layout?.visibility = View.VISIBLE
                share_qq_layout?.visibility = View.VISIBLE
                share_qzone_layout?.visibility = View.GONE
                line1?.visibility = View.VISIBLE
                div?.visibility = View.GONE
                line2?.visibility = View.GONE
            }
            2 -> {
                share_connect_layout?.visibility = View.VISIBLE
                share_sns_layout?.visibility = View.GONE
                share_weixin_layout?.visibility = View.VISIBLE
                share_weixin_circle_layout?.visibility = View.VISIBLE
                share_qq_layout?.visibility = View.VISIBLE
                share_qzone_layout?.visibility = View.VISIBLE
                line1?.visibility = View.VISIBLE
                div?.visibility = View.VISIBLE
                share_browse?.visibility = View.VISIBLE
                share_copy_url?.visibility = View.VISIBLE
                share_star?.visibility = View.VISIBLE
                line2?.visibility = View.VISIBLE
            }
            else -> {
                share_connect_layout?.visibility = View.GONE
                share_sns_layout?.visibility = View.GONE
                share_weixin_layout?.visibility = View.GONE
                share_weixin_circle_layout?.visibility = View.GONE
                share_qq_layout?.visibility = View.GONE
                share_qzone_layout?.visibility = View.GONE
                line1?.visibility = View.GONE
                div?.visibility = View.GONE
                share_browse?.visibility = View.GONE
                share_copy_url?.visibility = View.GONE
                share_star?.visibility = View.GONE
                line2?.visibility = View.VISIBLE
            }
        }

        // These checks come after the when block, so they override whatever the selected range
        // made visible.
        if (actionType == 5) {
            share_qq_layout?.visibility = View.GONE
            share_qzone_layout?.visibility = View.GONE
        }
        // When no QQ secret is configured, the QQ entries are hidden; the WEIXIN entries follow
        // the same rule below.
        if (TextUtils.isEmpty(BuildConfigHelper.qqAppSecret())) {
            share_qq_layout?.visibility = View.GONE
            share_qzone_layout?.visibility = View.GONE
        }
        if (TextUtils.isEmpty(BuildConfigHelper.weixinAppSecret())) {
            share_weixin_layout?.visibility = View.GONE
            share_weixin_circle_layout?.visibility = View.GONE
        }
        // QQ空间入口始终隐藏
        share_qzone_layout?.visibility = View.GONE

        // The cast requires both views to exist and to sit in a LinearLayout; otherwise it throws
        // while the dialog is starting.
        val lpConnect = share_connect_layout?.layoutParams as LinearLayout.LayoutParams
        lpConnect.leftMargin = leftMargin
        share_connect_layout?.layoutParams = lpConnect

        val lpRefresh = share_refresh?.layoutParams as LinearLayout.LayoutParams
        lpRefresh.leftMargin = leftMargin
        share_refresh?.layoutParams = lpRefresh
    }

    /**
     * An overload of the lifecycle onStart chosen by its parameter; the Umeng start callback only
     * logs.
     */
    override fun onStart(platform: SHARE_MEDIA?) {
        MLog.d("MCShareFragment onStart")
    }

    /**
     * A successful share notifies the optional listener first, then closes the dialog.
     */
    override fun onResult(platform: SHARE_MEDIA) {
        shareSuccess()
        dismiss()
    }

    private fun shareSuccess() {
        onShareListener?.onSuccess()
    }

    override fun onError(platform: SHARE_MEDIA, t: Throwable) {
        // No toast is shown if the callback arrives after the fragment has detached.
        val host = activity
        if (host != null) {
            ToastUtils.showShort(host, platform.toString() + host.getString(
                    R.string.share_failed) + ":" + t.message)
        }
        dismiss()
    }

    /**
     * A cancelled share closes the dialog silently, with no toast and no listener call.
     */
    override fun onCancel(platform: SHARE_MEDIA) {
        dismiss()
    }

    /**
     * Returns this so it can be chained before show; the listener lives only in a field and is not
     * stored in the arguments Bundle.
     */
    fun listener(onShareListener: OnShareListener): MCShareFragment {
        this.onShareListener = onShareListener
        return this
    }

    fun show(manager: FragmentManager) {
        show(manager, TAG)
    }

    /**
     * A normal show commits a transaction that throws once the host has saved its state; the
     * fallback adds the fragment with commitAllowingStateLoss instead.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            super.show(manager, tag)
        } catch (e: Exception) {
            manager.beginTransaction().add(this, tag).commitAllowingStateLoss()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK with a BaseActivity host shows the success tip and closes; any other
        // result does nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (activity is BaseActivity<*>) {
                (activity as BaseActivity<*>).showTips(2,
                    (activity as BaseActivity<*>).getString(
                        R.string.p_contacts_share_success))
                dismiss()
            }
        }
    }

    companion object {
        @JvmField
        val TAG: String = MCShareFragment::class.java.simpleName


        /**
         * Bundle keys read in onStart and handleShare; callers should build the Bundle for
         * newInstance with these names.
         */
        const val TITLE_EXTRA = "title"
        const val CONTENT_EXTRA = "content"
        const val IMAGE_URL_EXTRA = "imageUrl"
        const val URL_EXTRA = "url"
        const val WIDGET_ID_EXTRA = "widgetId"
        const val WIDGET_EXTRA = "widgetExtra"

        const val SID_EXTRA = "sid"
        const val WX_URL_EXTRA = "wxUrl"
        const val SHARE_PAGE_TITLE_EXTRA = "sharePageTitle"
        const val OPEN_TYPE_EXTRA = "openType"
        const val SHARE_RANGE_EXTRA = "shareRange"
        const val PICTURE_EXTRA = "picture"
        const val ACTION_EXTRA = "action"
        const val ACTION_TYPE_EXTRA = "actionType"
        const val THUMB_EXTRA = "thumb"

        /**
         * The Bundle becomes the fragment arguments, which onStart reads again on every start.
         */
        fun newInstance(param: Bundle): MCShareFragment {
            val mcShareFragment = MCShareFragment()
            mcShareFragment.arguments = param
            return mcShareFragment
        }
    }


}
