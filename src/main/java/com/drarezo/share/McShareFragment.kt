/*
 * Shows a bottom-sheet dialog of share targets and page operations, and carries out whichever one
 * the user taps. onStart reads the argument Bundle into shareInfo and category. refreshShareRange
 * then builds up to two icon lists from the share range, the category and the configured app
 * secrets, and binds them to two RecyclerViews with this fragment as the click handler. invoke
 * dispatches a tap by the item's icon resource: page operations return an Intent result to the
 * host activity, post an event, copy the link, open a browser or save a favorite, while social
 * targets go to handleShare or clickShareConnect. When the dialog closes, onDismiss passes
 * !doNotFinish to the dismiss listener.
 */
package com.drarezo.share

import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.config.share.ShareItem
import app.config.share.ShareHelper
import com.bumptech.glide.Glide
import com.drarezo.base.BaseActivity
import com.drarezo.base.ITipsDialog
import com.drarezo.base.LifecycleDialogFragment
import com.drarezo.contacts.choose.ChooseActivity
import com.drarezo.favorites.Favorites
import com.drarezo.log.MLog
import com.branoro.utils.BuildConfigHelper
import com.drarezo.util.ToastUtils
import com.drarezo.widget.McButton
import com.branoro.bean.DiffBean
import com.branoro.connect.R
import com.branoro.events.RefreshWebEvent
import com.branoro.model.ShareInfo
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.bean.SHARE_MEDIA.QQ
import com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN
import com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN_CIRCLE
import com.umeng.socialize.media.BaseMediaObject
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.TimeUnit

/**
 * The fragment is also the Function2 click callback given to each McShareAdapter, so every tap on
 * either list arrives in invoke.
 */
class McShareFragment : LifecycleDialogFragment(), Function2<McShareAdapter.ViewHolder, ShareItem, Unit> {
    /**
     * Called from onDismiss with true, except after a favorite is saved from McShareActivity.
     */
    private var mOnDismissListener: ((canceled: Boolean) -> Unit)? = null
    /**
     * Attached to ShareAction only in the non-image branches of handleShare; it may be null.
     */
    private var mUMShareListener: UMShareListener? = null
    private var picture: Bitmap? = null
    /**
     * Holds CATEGORY_WEB or CATEGORY_MODULE from the arguments; it chooses the operation row and
     * what the refresh item does.
     */
    private var category: Int = 0
    private var shareInfo: ShareInfo? = null// 分享信息
    /**
     * Set only when a favorite is saved from McShareActivity, where FinishActivityAction closes
     * the activity itself; onDismiss then passes false to the listener.
     */
    private var doNotFinish = false
    /**
     * Looks at both lists so the two rows share one kind of layout. If both fit in COLUMN (4)
     * items, a 4-column grid is used; otherwise a horizontal scrolling list with spacing is used.
     * Example: 3 social items and 4 operations give grids, while 5 social items make both rows
     * horizontal.
     */
    private fun getLayoutManager(recyclerView: RecyclerView, socialActionList: MutableList<ShareItem>, operateActionList: MutableList<ShareItem>): RecyclerView.LayoutManager {
        return if (socialActionList.size <= COLUMN && operateActionList.size <= COLUMN) {
            GridLayoutManager(recyclerView.context, COLUMN)
        } else {
            // Spacing is added only in the horizontal case, because a grid already spreads its
            // items across the row.
            recyclerView.addItemDecoration(ItemDecoration())
            LinearLayoutManager(recyclerView.context, LinearLayout.HORIZONTAL, false)
        }
    }

    /**
     * The first item gets padding on both sides and every later item gets padding only on its
     * right, so each gap and each end of the row is one padding wide.
     */
    inner class ItemDecoration : androidx.recyclerview.widget.RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: androidx.recyclerview.widget.RecyclerView, state: androidx.recyclerview.widget.RecyclerView.State) {

            val position = (view.layoutParams as androidx.recyclerview.widget.RecyclerView.LayoutParams).viewLayoutPosition
            val paddingSize = parent.context.resources.getDimensionPixelSize(com.exmidea.R.dimen.mc_px_20)
            if (0 == position) {
                outRect.set(paddingSize, 0, paddingSize, 0)
            } else {
                outRect.set(0, 0, paddingSize, 0)
            }
        }
    }

    /**
     * @param shareAction 分享具体方式
     * @param media 针对不同social平台需要不同的umeng Media类型，有UMImage,UMWeb,UMusic,UMVideo
     * @param imageUrl 缩略图地址，可以是本地或网络地址
     */
    private fun shareWithThumb(shareAction: ShareAction, media: BaseMediaObject, imageUrl: String?) {
        // With no thumbnail URL the share goes out at once. Otherwise the image is fetched first
        // and attached as a thumbnail. The dialog is dismissed whether the load succeeds or fails,
        // and on failure ShareErrorConsumer still shares without a thumbnail.
        if (imageUrl == null) {
            shareAction.share()
            dismissAllowingStateLoss()
            return
        }
        Observable
                .fromCallable<Bitmap> {
                    // Glide's get blocks, so this callable runs on the io scheduler. It waits at
                    // most DEFAULT_TIMEOUT (5000 ms) for a 150 by 150 bitmap, and a timeout or
                    // load error reaches the error consumer.
                    Glide.with(this)
                            .asBitmap()
                            .load(imageUrl)// can be an URL or local path
                            .submit(DEFAULT_THUMB_SIZE, DEFAULT_THUMB_SIZE)// width and height of the thumbnail icon
                            .get(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                }
                .subscribeOn(Schedulers.io())
                .doOnSubscribe {
                    // Because this sits after subscribeOn, it runs on the thread that subscribes
                    // (the tap's main thread) before the load starts, and only if the host
                    // implements ITipsDialog.
                    if (activity is ITipsDialog) {
                        (activity as ITipsDialog).showLoading()
                    }
                }
                .map(BitmapToJpegFunction)
                .compose(bindToLifecycle())
                .doFinally { dismissAllowingStateLoss() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // The JPEG bytes become the thumbnail of the media object already attached to
                    // shareAction, so the share that follows carries it.
                    media.setThumb(UMImage(context!!, it))
                    shareAction.share()
                }, ShareErrorConsumer(shareAction))
    }

    /**
     * Builds the social row from shareRange and the operation row from category, then shows only
     * the rows that are not empty. Example: RANGE_ALL with both secrets set and a normal share
     * gives four social items (in-app, WeChat, Moments, QQ). With actionType 5, QQ is dropped,
     * leaving three. A null shareInfo or RANGE_NOT_ALLOW gives no social items, and list1 is not
     * made visible.
     */
    private fun refreshShareRange(shareInfo: ShareInfo?) {
        val socialActionList = mutableListOf<ShareItem>()
        val operateActionList = mutableListOf<ShareItem>()
        when (shareInfo?.shareRange) {
            // RANGE_MEIXIN offers only the in-app share item, whose icon and text come from
            // DiffBean.
            RANGE_MEIXIN -> socialActionList.add(ShareItem(DiffBean.getInstance().shareAppIcon, getString(DiffBean.getInstance().shareAppText)))

            RANGE_ALL -> {
                socialActionList.add(ShareItem(DiffBean.getInstance().shareAppIcon, getString(DiffBean.getInstance().shareAppText)))

                // WeChat and Moments appear only when a WeChat app secret is configured. QQ needs
                // its own secret and is left out for image shares.
                if (!TextUtils.isEmpty(BuildConfigHelper.weixinAppSecret())) {
                    socialActionList.add(ShareItem(R.drawable.mc_share_ic_wechat, getString(R.string.mc_share_to_wx)))
                    socialActionList.add(ShareItem(R.drawable.mc_share_ic_moments, getString(R.string.mc_share_to_moments)))
                }
                if (shareInfo.actionType != ACTION_TYPE_SHARE_IMAGE && !TextUtils.isEmpty(BuildConfigHelper.qqAppSecret())) {
                    socialActionList.add(ShareItem(R.drawable.mc_share_ic_qq, getString(R.string.mc_share_to_qq)))
                }
            }
            RANGE_THIRD_PARTY -> {
                if (!TextUtils.isEmpty(BuildConfigHelper.weixinAppSecret())) {
                    socialActionList.add(ShareItem(R.drawable.mc_share_ic_wechat, getString(R.string.mc_share_to_wx)))
                    socialActionList.add(ShareItem(R.drawable.mc_share_ic_moments, getString(R.string.mc_share_to_moments)))
                }
                if (shareInfo.actionType != ACTION_TYPE_SHARE_IMAGE && !TextUtils.isEmpty(BuildConfigHelper.qqAppSecret())) {
                    socialActionList.add(ShareItem(R.drawable.mc_share_ic_qq, getString(R.string.mc_share_to_qq)))
                }
            }
        }

        // Module pages always get four operations. The first one toggles: if the EXTRA_MINIMIZE
        // argument is true, the item offered is cancel-minimize.
        if (category == CATEGORY_MODULE) {
            if (arguments?.getBoolean(EXTRA_MINIMIZE) == true) {
                operateActionList.add(ShareItem(R.drawable.mc_share_ic_cancel_minimize, getString(R.string.mc_share_cancel_minimize)))
            } else {
                operateActionList.add(ShareItem(R.drawable.mc_share_ic_minimize, getString(R.string.mc_share_minimize)))
            }
            operateActionList.add(ShareItem(R.drawable.mc_share_ic_refresh, getString(R.string.mc_share_refresh)))
            operateActionList.add(ShareItem(R.drawable.mc_share_ic_add_desktop, getString(R.string.mc_share_add_to_desktop)))
            operateActionList.add(ShareItem(R.drawable.mc_share_ic_about, getString(R.string.mc_share_about)))

        } else if (category == CATEGORY_WEB) {
            // For web pages, RANGE_THIRD_PARTY gives no operations, and RANGE_ALL gives refresh,
            // favorite, copy link and browser. RANGE_MEIXIN gives the same four unless the page
            // was opened locally. Any other range, including null, gives only refresh.
            when (shareInfo?.shareRange) {
                RANGE_THIRD_PARTY -> {
                }
                RANGE_ALL -> {
                    operateActionList.add(ShareItem(R.drawable.mc_share_ic_refresh, getString(R.string.mc_share_refresh)))
                    operateActionList.add(ShareItem(R.drawable.mc_share_ic_favoirte, getString(R.string.mc_share_add_to_favorite)))
                    operateActionList.add(ShareItem(R.drawable.mc_share_ic_link, getString(R.string.mc_share_copy_link)))
                    operateActionList.add(ShareItem(R.drawable.mc_share_ic_browser, getString(R.string.mc_share_browser)))
                }
                RANGE_MEIXIN -> {
                    if (shareInfo.action != OPEN_TYPE_LOCAL) {
                        operateActionList.add(ShareItem(R.drawable.mc_share_ic_refresh, getString(R.string.mc_share_refresh)))
                        operateActionList.add(ShareItem(R.drawable.mc_share_ic_favoirte, getString(R.string.mc_share_add_to_favorite)))
                        operateActionList.add(ShareItem(R.drawable.mc_share_ic_link, getString(R.string.mc_share_copy_link)))
                        operateActionList.add(ShareItem(R.drawable.mc_share_ic_browser, getString(R.string.mc_share_browser)))
                    }
                }
                else -> operateActionList.add(ShareItem(R.drawable.mc_share_ic_refresh, getString(R.string.mc_share_refresh)))
            }
        }

        // Each row gets its own adapter with this fragment as the listener, and its layout manager
        // is chosen from both list sizes.
        if (socialActionList.isNotEmpty()) {
            dialog?.findViewById<RecyclerView>(R.id.list1)?.let {
                it.visibility = View.VISIBLE
                val adapter1 = McShareAdapter(socialActionList)
                adapter1.setOnItemClickListener(this)
                it.adapter = adapter1
                it.layoutManager = getLayoutManager(it, socialActionList, operateActionList)
            }
        }
        if (operateActionList.isNotEmpty()) {
            dialog?.findViewById<RecyclerView>(R.id.list2)?.let {
                it.visibility = View.VISIBLE
                val adapter = McShareAdapter(operateActionList)
                adapter.setOnItemClickListener(this)
                it.adapter = adapter
                it.layoutManager = getLayoutManager(it, socialActionList, operateActionList)
            }
        }
    }

    /**
     * Matches on the tapped item's icon resource, so icons must be unique across both lists. The
     * branches are checked in order, so the in-app icon from DiffBean is matched only if it equals
     * none of the icons above it.
     */
    override fun invoke(viewHolder: McShareAdapter.ViewHolder, action: ShareItem) {
        when (action.iconRes) {
            R.drawable.mc_share_ic_cancel_minimize -> clickMinimize(false)
            R.drawable.mc_share_ic_minimize -> clickMinimize(true)
            R.drawable.mc_share_ic_refresh -> {
                when (category) {
                    //刷新的逻辑通过事件回调到webview
                    CATEGORY_WEB -> clickRefresh()
                    //通过页面结果请求重新加载
                    CATEGORY_MODULE -> clickReload()
                }
            }
            R.drawable.mc_share_ic_add_desktop -> clickDesktop()
            R.drawable.mc_share_ic_about -> clickAbout()
            R.drawable.mc_share_ic_favoirte -> clickShareStar()
            R.drawable.mc_share_ic_link -> clickCopyUrl()
            R.drawable.mc_share_ic_browser -> clickOpenBrowse()

            DiffBean.getInstance().shareAppIcon -> clickShareConnect()
            R.drawable.mc_share_ic_wechat -> clickShareWeChat()
            R.drawable.mc_share_ic_moments -> clickShareMoments()
            R.drawable.mc_share_ic_qq -> clickShareQQ()
        }

    }

    /**
     * Builds a dialog with no title, shown at full width along the bottom of the screen with the
     * action-sheet animation; tapping outside it dismisses it. activity!! requires the fragment to
     * be attached.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(activity!!, R.style.BottomDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.activity_webview_share)
        dialog.setCanceledOnTouchOutside(true)
        val window = dialog.window!!
        val wlp = window.attributes
        wlp.gravity = Gravity.BOTTOM
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = wlp
        window.setWindowAnimations(R.style.ActionSheetDialogAnimation)
        return dialog
    }

    /**
     * The listener gets canceled = true for every dismissal except one that follows a favorite
     * saved from McShareActivity.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        mOnDismissListener?.invoke(!doNotFinish)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {

        // The dialog's views already exist from onCreateDialog, so the arguments are reread and
        // both lists are rebuilt on each start.
        super.onStart()
        arguments?.let {
            picture = it.getParcelable(EXTRA_PICTURE)
            category = it.getInt(EXTRA_CATEGORY, CATEGORY_WEB)
            // A parcelled ShareInfo is used if present; otherwise one is assembled from the
            // separate extras. Open type 1 maps to OPEN_TYPE_H5 and 2 to OPEN_TYPE_LOCAL. Any
            // other value, including a missing key read as 0, maps to OPEN_TYPE_URL.
            shareInfo = it.getParcelable(EXTRA_SHARE_INFO) ?: ShareInfo(it.getString(EXTRA_TITLE),
                    it.getString(EXTRA_CONTENT),
                    when (it.getInt(EXTRA_OPEN_TYPE)) {
                        1 -> OPEN_TYPE_H5
                        2 -> OPEN_TYPE_LOCAL
                        else -> OPEN_TYPE_URL
                    },
                    it.getString(EXTRA_WIDGET_ID),
                    it.getString(EXTRA_WIDGET),
                    it.getString(EXTRA_URL),
                    it.getString(EXTRA_IMAGE_URL),
                    it.getInt(EXTRA_ACTION_TYPE, ACTION_TYPE_SHARE),
                    it.getString(EXTRA_SID))
                    .apply {
                        // These two are set only on the assembled ShareInfo. A missing shareRange
                        // reads as 0 (RANGE_NOT_ALLOW), which gives no social items.
                        sharePageTitle = it.getString(EXTRA_SHARE_PAGE_TITLE)
                        shareRange = it.getInt(EXTRA_SHARE_RANGE)
                    }
        }

        dialog?.findViewById<McButton>(R.id.share_cancel_btn)?.let {
            it.setOnClickListener {
                dismissAllowingStateLoss()
            }
        }
        refreshShareRange(shareInfo)
    }

    fun setOnDismissListener(mOnDismissListener: ((canceled: Boolean) -> Unit)?) {
        this.mOnDismissListener = mOnDismissListener
    }

    fun setUMShareListener(listener: UMShareListener?) {
        mUMShareListener = listener
    }

    /**
     * Shows the dialog under TAG, so callers can find the fragment again by that tag.
     */
    fun show(manager: FragmentManager) {
        show(manager, TAG)
    }

    /**
     * If the normal show throws, such as the IllegalStateException a commit raises after the state
     * is saved, the fragment is added with commitAllowingStateLoss so it still appears.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            super.show(manager, tag)
        } catch (e: Exception) {
            manager.beginTransaction().apply {
                this.add(this@McShareFragment, tag)
                commitAllowingStateLoss()
            }
        }
    }

    private fun clickShareWeChat() = handleShare(WEIXIN)

    private fun clickShareQQ() = handleShare(QQ)

    private fun clickShareMoments() = handleShare(WEIXIN_CIRCLE)

    /**
     * Module-page operations return their choice to the host as an Activity result Intent holding
     * one boolean extra, then close the dialog.
     */
    private fun clickMinimize(minimize: Boolean) {
        activity?.let {
            val data = Intent().apply {
                putExtra(EXTRA_MINIMIZE, minimize)
            }
            it.setResult(Activity.RESULT_OK, data)
        }
        dismissAllowingStateLoss()
    }

    private fun clickReload() {
        activity?.let {
            val data = Intent().apply {
                putExtra(EXTRA_RELOAD, true)
            }
            it.setResult(Activity.RESULT_OK, data)
        }
        dismissAllowingStateLoss()
    }

    /**
     * A web refresh is posted as a RefreshWebEvent on the default EventBus for the web view to
     * handle.
     */
    private fun clickRefresh() {
        EventBus.getDefault().post(RefreshWebEvent())
        dismissAllowingStateLoss()
    }

    private fun clickDesktop() {
        activity?.let {
            val data = Intent().apply {
                putExtra(EXTRA_ADD_TO_DESKTOP, true)
            }
            it.setResult(Activity.RESULT_OK, data)
        }
        dismissAllowingStateLoss()
    }

    private fun clickAbout() {
        activity?.let {
            val data = Intent().apply {
                putExtra(EXTRA_SHOW_ABOUT, true)
            }
            it.setResult(Activity.RESULT_OK, data)
        }
        dismissAllowingStateLoss()
    }

    /**
     * Copies shareInfo.url as plain text. Any exception shows the failure toast instead, and the
     * finally block closes the dialog either way.
     */
    private fun clickCopyUrl() {
        try {
            (activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                .setPrimaryClip(ClipData.newPlainText("text", shareInfo?.url))

            ToastUtils.showShort(activity!!, R.string.mc_copy_success)
        } catch (e: Exception) {
            ToastUtils.showShort(activity!!, R.string.mc_copy_fail)
        } finally {
            dismissAllowingStateLoss()
        }
    }

    private fun clickOpenBrowse() {
        shareInfo?.let {
            // A null or malformed url can make startActivity throw; the failure is logged.
            try {
                val uri = Uri.parse(it.url)
                startActivity(Intent(Intent.ACTION_VIEW, uri))
            } catch (e: Exception) {
                MLog.e(e)
            }
        }
        dismissAllowingStateLoss()
    }

    /**
     * An in-app image share goes to ShareHelper by URL when imageUrl contains "http", or as base64
     * when it contains "base64"; otherwise nothing is sent. Other shares start ChooseActivity for
     * a result, with the ShareInfo, type 5 and request code 0.
     */
    private fun clickShareConnect() {
        shareInfo?.run {
            if (actionType == ACTION_TYPE_SHARE_IMAGE) {
                if (shareInfo!!.imageUrl != null && shareInfo!!.imageUrl!!.contains("http")) {
                    ShareHelper.getInstance().shareImageUrl(activity, shareInfo!!.imageUrl.toString())
                } else if (shareInfo!!.imageUrl != null && shareInfo!!.imageUrl!!.contains("base64")) {
                    ShareHelper.getInstance().shareBase64Image(activity, shareInfo!!.imageUrl.toString(), null)
                }
            } else {
                startActivityForResult(ChooseActivity.intent(activity)
                        .setShareInfo(shareInfo)
                        .setType(5)
                        .build(), 0)
            }
        }
        dismissAllowingStateLoss()
    }

    /**
     * Chooses the payload from the shape of shareInfo. Image shares send the image by URL or as
     * base64. With no url, a set imageUrl is sent as an image with a thumbnail; otherwise the
     * subtitle is sent as text. With a url, a web link with title, description and thumbnail is
     * sent. Nothing happens, and the dialog stays open, when shareInfo is null.
     */
    private fun handleShare(shareType: SHARE_MEDIA) {
        shareInfo?.run {
            if (shareInfo?.actionType == ACTION_TYPE_SHARE_IMAGE) {
                if (!TextUtils.isEmpty(shareInfo!!.imageUrl)) {
                    if (shareInfo!!.imageUrl.contains("http")) {
                        ShareAction(activity)
                                .withMedia(UMImage(activity, shareInfo?.imageUrl))
                                .setPlatform(shareType)
                                .share()
                    } else if (shareInfo!!.imageUrl.contains("base64")){
                        ShareHelper.getInstance().shareBase64Image(activity, shareInfo!!.imageUrl.toString(), shareType)
                    }
                }
                dismissAllowingStateLoss()
            } else if (shareInfo?.url == null || shareInfo?.url?.isEmpty() == true) {
                if (shareInfo?.imageUrl?.isNotEmpty()==true) {
                    val openImageShareAction = ShareAction(activity)
                    openImageShareAction.setPlatform(shareType)
                    openImageShareAction.setCallback(mUMShareListener)
                    val umImage = UMImage(activity, shareInfo!!.imageUrl)
                    openImageShareAction.withMedia(umImage)
                    shareWithThumb(openImageShareAction, umImage, shareInfo?.imageUrl)
                } else {
                    val openShareAction = ShareAction(activity)
                    openShareAction.setPlatform(shareType)
                    openShareAction.setCallback(mUMShareListener)
                    // An empty title becomes "no title" and an empty subtitle becomes the title,
                    // so the text sent is never empty. These defaults are written back into
                    // shareInfo.
                    if (TextUtils.isEmpty(shareInfo!!.title)) {
                        shareInfo!!.title = "no title"
                    }
                    if (TextUtils.isEmpty(shareInfo!!.subTitle)) {
                        shareInfo!!.subTitle = shareInfo!!.title
                    }
                    openShareAction.withText(shareInfo!!.subTitle).share()
                    dismissAllowingStateLoss()
                }

            } else {
                // Here only null title and subtitle are replaced, not empty ones, before they
                // become the link's title and description.
                val web = UMWeb(shareInfo!!.url)
                if (shareInfo!!.title == null) shareInfo!!.title = "no title"
                if (shareInfo!!.subTitle == null) shareInfo!!.subTitle = shareInfo!!.title
                web.setTitle(shareInfo?.title)
                web.setDescription(shareInfo?.subTitle)
                val shareAction = ShareAction(activity)
                shareAction.setPlatform(shareType)
                shareAction.setCallback(mUMShareListener)
                shareAction.withMedia(web)
                shareWithThumb(shareAction, web, shareInfo?.imageUrl)
            }
        }
    }

    /**
     * From McShareActivity the favorite is saved with FinishActivityAction, and doNotFinish keeps
     * the dismiss listener from reporting a cancel. From a BaseActivity it is saved without that
     * action. The finally block closes the dialog even after the early return for a null
     * shareInfo.
     */
    private fun clickShareStar() {
        try {
            activity?.let {
                if (shareInfo == null) {
                    return
                }
                if (activity is McShareActivity) {
                    doNotFinish = true
                    Favorites.getInstance(it).addShareFavorite(it as McShareActivity, shareInfo!!, FinishActivityAction(it))
                } else if (activity is BaseActivity<*>) {
                    Favorites.getInstance(it).addShareFavorite(it as BaseActivity<*>, shareInfo!!)
                }

            }
        } catch (e: Exception) {
            MLog.e(e)
        } finally {
            dismissAllowingStateLoss()
        }
    }

    /**
     * Keys for the argument Bundle and the result Intent, plus the values stored under them.
     */
    companion object {
        const val EXTRA_THUMB = "thumb"
        const val EXTRA_TITLE = "title"
        const val EXTRA_CONTENT = "content"
        const val EXTRA_WX_URL = "wxUrl"
        const val EXTRA_PICTURE = "picture"
        const val EXTRA_SHARE_RESULT = "shareResult"
        const val EXTRA_RELOAD = "reload"
        const val EXTRA_ADD_TO_DESKTOP = "addToDesktop"
        const val EXTRA_SHOW_ABOUT = "showAbout"
        const val EXTRA_MINIMIZE = "minimize"
        const val EXTRA_CATEGORY = "category"
        const val EXTRA_SHARE_INFO = "shareInfo"
        const val EXTRA_URL = "url"
        const val EXTRA_IMAGE_URL = "imageUrl"
        const val EXTRA_ACTION_TYPE = "actionType"
        const val EXTRA_SHARE_PAGE_TITLE = "sharePageTitle"
        const val EXTRA_SID = "sid"
        const val EXTRA_WIDGET_ID = "widgetId"
        const val EXTRA_WIDGET = "widgetExtra"
        const val CATEGORY_WEB = 0
        const val CATEGORY_MODULE = 1//module 方式打开
        const val EXTRA_OPEN_TYPE = "openType"
        const val EXTRA_ACTION = "action"
        const val EXTRA_SHARE_RANGE = "shareRange"
        /**
         * ACTION_TYPE_SHARE is the default when EXTRA_ACTION_TYPE is missing.
         * ACTION_TYPE_SHARE_IMAGE switches refreshShareRange and both share paths to image
         * handling.
         */
        const val ACTION_TYPE_SHARE = 1//普通分享
        const val ACTION_TYPE_RED_PACKET = 2
        const val ACTION_TYPE_NETDISK = 3
        const val ACTION_TYPE_RED_PACKET_NOTICE = 4
        const val ACTION_TYPE_SHARE_IMAGE = 5//分享图片
        const val ACTION_TYPE_SHARE_MINI_PROGRAM = 6
        @JvmField
        val TAG = McShareFragment::class.java.simpleName
        /**
         * Values of shareRange. RANGE_NOT_ALLOW adds no social items, RANGE_MEIXIN adds only the
         * in-app item, RANGE_ALL adds the in-app item plus configured platforms, and
         * RANGE_THIRD_PARTY adds configured platforms only.
         */
        const val RANGE_NOT_ALLOW = 0
        const val RANGE_MEIXIN = 1
        const val RANGE_ALL = 2
        const val RANGE_THIRD_PARTY = 3

        /**
         * Stored in ShareInfo from EXTRA_OPEN_TYPE. refreshShareRange compares shareInfo.action
         * with OPEN_TYPE_LOCAL to hide web operations for RANGE_MEIXIN.
         */
        const val OPEN_TYPE_URL = "openUrl"
        const val OPEN_TYPE_H5 = "openH5"
        const val OPEN_TYPE_LOCAL = "openLocal"
        /**
         * Items per grid row. If either list is longer than this, both rows switch to horizontal
         * scrolling.
         */
        const val COLUMN = 4

        /**
         * Convenience method that creates an instance in a less verbose way
         */
        @JvmStatic
        fun newInstance(bundle: Bundle): McShareFragment {
            return create(bundle)
        }

        /**
         * The thumbnail edge in pixels and the load timeout in milliseconds used by
         * shareWithThumb.
         */
        const val DEFAULT_THUMB_SIZE = 150
        const val DEFAULT_TIMEOUT: Long = 5000//5秒
        /**
         * Convenience method that creates an instance in a less verbose way
         */
        @JvmStatic
        fun create(param: Bundle): McShareFragment {
            // The Bundle is stored as the fragment's arguments, so onStart can read it on every
            // start, including after the fragment is recreated.
            return McShareFragment().apply {
                arguments = param
            }
        }

    }
}
