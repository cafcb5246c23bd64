/*
 * A full-screen viewer for one saved favorite image, opened by a companion launcher through a
 * shared-element transition named "image". onCreate reads the Favorite from the intent, builds the
 * action-sheet options from the user's access rights and the favorite's id, sets up clicks and the
 * loader callback, and then loads the image. The more button, or a long press on the image, opens
 * the sheet. Its choices go to saveToLocal, transfer or delete. Each is an RxJava chain tied to
 * the lifecycle that does its work on the io scheduler and its UI on the main thread. Delete
 * passes its result to DeleteObserver, which finishes this activity with RESULT_OK.
 */
package com.drarezo.favorites

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.transition.Transition
import android.util.Pair
import android.view.View
import android.widget.ImageView

import androidx.core.content.PermissionChecker
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.google.zxing.Result
import com.drarezo.contacts.choose.ChooseActivity
import com.drarezo.im.api.model.IMMessage
import com.drarezo.log.MLog
import com.drarezo.scan.MideaScanCallback
import com.drarezo.session.widget.biv.loader.ImageOptions
import com.drarezo.util.ToastUtils
import com.drarezo.widget.dialog.McActionSheet
import com.branoro.activity.McBaseActivity
import com.branoro.bean.UserAppAccess
import com.branoro.glide.GlideUtil
import com.branoro.glide.McUri
import com.branoro.glide.model.IMUriLoader
import com.branoro.utils.GalleryUtil
import com.branoro.widget.watermark.WaterContainer

import app.display.StatusBarHelper
import app.imageviewer.BigImageLoaderConfig
import app.imageviewer.loader.BigImageLoader
import app.imageviewer.loader.glide.GlideBigImageLoader
import app.imageviewer.loader.glide.GlideViewFactory
import com.bumptech.glide.request.RequestOptions
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlinx.android.synthetic.main.p_favorites_activity_photo_preview.*

import com.branoro.connect.R

class FavoritePhotoPreviewActivity : McBaseActivity() {

    /**
     * Action-sheet entry identified by its string resource id. Equality and hash use only resId,
     * and toString turns resId into the localized label.
     */
    inner class Option(var resId: Int) {
        override fun equals(other: Any?): Boolean {
            return other is Option && other.resId == resId
        }

        override fun hashCode(): Int {
            return resId
        }

        override fun toString(): String = getString(resId)
    }

    lateinit var favorite: Favorite
    /**
     * True only when the intent carries RICH_MSG set to true. loadImage then picks one element by
     * pos instead of showing the whole message.
     */
    private var isRichText = false
    private val options = ArrayList<Option>()
    lateinit var actionSheetAdapter: McActionSheet.ListAdapter<Option>
    /**
     * Scan result that analyzeQrCode passes to MideaScanCallback. It must be non-null by then.
     */
    var qrResult: Result? = null
    private var qrCodeOption: Option? = null
    /**
     * Index into the message's elementContents. It stays -1 unless a rich-text launch supplies
     * RICH_MSG_IMG_POS, and -1 means no element is picked.
     */
    var pos: Int? = -1

    companion object {
        const val EXTRA_FAVORITE = "favorite"
        const val RICH_MSG = "rich_msg"
        const val RICH_MSG_IMG_POS = "img_pos"
        const val TRANSITION_IMAGE = "image"

        /**
         * Opens one image inside a rich-text message, and imgPos becomes pos. On API 21+ the
         * tapped view is paired with TRANSITION_IMAGE so it animates into image_view. Older
         * versions start with no animation.
         */
        fun launchRichText(context: Activity, view: View, favorite: Favorite, isRichText: Boolean, imgPos: Int) {
            val intent = Intent(context, FavoritePhotoPreviewActivity::class.java).apply {
                putExtra(EXTRA_FAVORITE, favorite)
                putExtra(RICH_MSG, isRichText)
                putExtra(RICH_MSG_IMG_POS, imgPos)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val options = ActivityOptions.makeSceneTransitionAnimation(context, Pair.create(view, TRANSITION_IMAGE))
                context.startActivity(intent, options.toBundle())
            } else {
                context.startActivity(intent)
            }
        }

        /**
         * Like launchRichText but without the rich-text extras, so the message's own image URI is
         * shown.
         */
        fun launch(context: Activity, view: View, favorite: Favorite) {
            val intent = Intent(context, FavoritePhotoPreviewActivity::class.java).apply {
                putExtra(EXTRA_FAVORITE, favorite)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val options = ActivityOptions.makeSceneTransitionAnimation(context, Pair.create(view, TRANSITION_IMAGE))
                context.startActivity(intent, options.toBundle())
            } else {
                context.startActivity(intent)
            }
        }

        /**
         * Starts from a fragment so that its onActivityResult gets the RESULT_OK that
         * DeleteFinishTask sets after a delete. The transition uses the fragment's host activity.
         */
        fun launchForResult(context: Fragment, view: View, favorite: Favorite, requestCode: Int) {
            val intent = Intent(context.activity, FavoritePhotoPreviewActivity::class.java).apply {
                putExtra(EXTRA_FAVORITE, favorite)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val options = ActivityOptions.makeSceneTransitionAnimation(context.activity, Pair.create(view, TRANSITION_IMAGE))
                context.startActivityForResult(intent, requestCode, options.toBundle())
            } else {
                context.startActivityForResult(intent, requestCode)
            }
        }
    }

    override fun disableConvertActivityFromTranslucent(): Boolean {
        return true
    }

    override fun initStatusBar() {
        StatusBarHelper.setTranslucent(this)
        StatusBarHelper.setImmersive(this)
    }

    override fun hasActionbar(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // When the first shared-element entry ends, a GIF drawable is made visible with
            // restart set to true, and the listener removes itself. Other drawables are left as
            // they are.
            window.sharedElementEnterTransition.addListener(object : Transition.TransitionListener {
                override fun onTransitionEnd(transition: Transition?) {
                    if (image_view.mainView is ImageView &&
                            ((image_view.mainView as ImageView).drawable is GifDrawable)) {
                        ((image_view.mainView as ImageView).drawable as GifDrawable).setVisible(true, true)
                    }
                    window.sharedElementEnterTransition.removeListener(this)
                }

                override fun onTransitionStart(transition: Transition?) {
                }

                override fun onTransitionCancel(transition: Transition?) {
                }

                override fun onTransitionPause(transition: Transition?) {
                }

                override fun onTransitionResume(transition: Transition?) {
                }
            })
        }
        // Installs the Glide-backed big-image loader before the layout inflates image_view and
        // before loadImage runs.
        BigImageLoaderConfig.initialize(GlideBigImageLoader.with(applicationContext))
        setContentView(R.layout.p_favorites_activity_photo_preview)
        //设置共享元素动画
        ViewCompat.setTransitionName(image_view, TRANSITION_IMAGE)
        // The !! throws if the intent lacks the Favorite extra. Every launcher in the companion
        // sets it.
        favorite = intent.getParcelableExtra(EXTRA_FAVORITE)!!
        favorite = intent.getParcelableExtra(EXTRA_FAVORITE)!!

        // The extra must be present and true, so a false RICH_MSG leaves isRichText false and pos
        // at -1.
        if (intent.hasExtra(RICH_MSG) && intent.getBooleanExtra(RICH_MSG, false)) {
            isRichText = intent.getBooleanExtra(RICH_MSG, false)
            pos = intent.getIntExtra(RICH_MSG_IMG_POS, -1)
        }

        // The sheet shows the options in the order they are added here: transfer, save, then
        // delete. Each is gated on its own condition. With no access and an empty id, the sheet is
        // empty.
        if (UserAppAccess.hasImageAccess()) {
            options.add(Option(R.string.photo_view_action_more_transfer))
        }
        if (UserAppAccess.hasImageSaveAccess()) {
            options.add(Option(R.string.photo_view_action_more_save))
        }
        if (favorite.id.isNotEmpty()) {
            options.add(Option(R.string.p_favorites_delete))
        }
        actionSheetAdapter = McActionSheet.ListAdapter(options)
        // The sheet closes before any action runs, and the action is chosen by resId.
        actionSheetAdapter.setOnItemClickListener { sheet, holder, data ->
            val option = data as Option
            sheet.dismiss()
            when (option.resId) {
                R.string.photo_view_action_more_save -> {
                    // If WRITE_EXTERNAL_STORAGE is already granted, the save runs at once.
                    // Otherwise RxPermissions asks for it and saves only on a grant. A denial does
                    // nothing, and stream errors go to LogErrorConsumer.
                    if (PermissionChecker.checkSelfPermission(getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED) {
                        saveToLocal()
                    } else {
                        RxPermissions(getActivity()).request(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .subscribe({
                                    if (it) {
                                        saveToLocal()
                                    }
                                }, LogErrorConsumer)
                    }
                }
                R.string.photo_view_action_more_qr -> {
                    analyzeQrCode()
                }
                R.string.photo_view_action_more_transfer -> transfer()
                R.string.p_favorites_delete -> delete()
            }
        }
        qrCodeOption = Option(R.string.photo_view_action_more_qr)

        // Each tap builds a new sheet, but every sheet shares the same adapter and options list.
        more_btn.setOnClickListener {
            val sheet = McActionSheet.Builder()
                    .setAdapter(actionSheetAdapter)
                    .build()
            sheet.show(supportFragmentManager)
        }
        image_view.setOnClickListener {
            onBackPressed()
        }
        // A long press reuses the more button's handler. performClick returns true because a
        // listener is set, so the long press counts as consumed.
        image_view.setOnLongClickListener {
            more_btn.performClick()
        }
        // Shown when loading fails. Because setTapToRetry(false) is set below, a tap does not
        // retry.
        image_view.setFailureImage(GlideUtil.getImageErrorDrawable(getContext()))
        image_view.setImageViewFactory(GlideViewFactory())
        // Only onStart and onFinish act: they show and then hide progress_bar around each load.
        image_view.setImageLoaderCallback(object : BigImageLoader.Callback {
            override fun onFinish() {
                progress_bar.visibility = View.GONE
            }

            override fun onProgress(progress: Int) {

            }

            override fun onCacheHit(imageType: Int, image: File?) {

            }

            override fun onCacheMiss(imageType: Int, image: File?) {

            }

            override fun onStart() {
                progress_bar.visibility = View.VISIBLE
            }

            override fun onFail(error: Exception?) {

            }

            override fun onSuccess(image: File?) {

            }

        })
        image_view.setTapToRetry(false)
        loadImage()
    }

    /**
     * An IMMessage favorite loads through its IM URI with thum=1 and the message passed under
     * IMUriLoader.MSG. Any other payload is parsed as a plain URI from its toString.
     */
    private fun loadImage() {
        if (favorite.serial() is IMMessage) {
            val message = favorite.serial() as IMMessage
            image_view.showImage(McUri.toImUri(message).appendQueryParameter("thum", "1").build(), ImageOptions().set(IMUriLoader.MSG, message))
            if (!isRichText) {
                image_view.showImage(McUri.toImUri(message).appendQueryParameter("thum", "1").build(), ImageOptions().set(IMUriLoader.MSG, message))
            } else {
                // An element is picked only when there is more than one element and pos is set.
                // For example, with pos 2 of 4 elements, that element's id is added as file_key
                // (for a V5 element) or taskid, along with the message body. pos must be below the
                // element count, or get throws.
                val imageElements = message.elementContents

                if (imageElements != null && imageElements.size > 1) {
                    if (pos != -1) {
                        val imageE = imageElements.get(pos!!)
                        val mcUri = McUri.toImUri(message).appendQueryParameter("thum", "1")
                        val uriCompat = mcUri
                                .appendQueryParameter(if (imageE.isV5) "file_key" else "taskid", imageE.id)
                                .appendQueryParameter("body", message.body).build()
                        image_view.showImage(uriCompat, ImageOptions().set(IMUriLoader.MSG, message))
                    }
                }
            }
        } else {
            image_view.showImage(Uri.parse(favorite.serial().toString()), null)
        }
    }

    /**
     * For IM messages the full image (no thum parameter) is downloaded. submit().get() blocks on
     * the io thread until the file is ready. The gallery write then runs on the main thread with
     * the drawable WaterContainer gives for image_view. Success shows a type-2 tip. Any failure is
     * logged and shown as a type-3 tip.
     */
    @SuppressLint("MissingPermission")
    private fun saveToLocal() {
        Observable.just(favorite)
                .subscribeOn(Schedulers.io())
                .map {
                    if (favorite.serial() is IMMessage) {
                        val message = favorite.serial() as IMMessage
                        Glide.with(getContext())
                                .download(McUri.toImUri(favorite.serial() as IMMessage).build())
                                .apply(RequestOptions().set(IMUriLoader.MSG, message))
                                .submit().get()
                    } else {
                        Glide.with(getContext())
                                .download(favorite.serial())
                                .submit().get()
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .map { file ->
                    GalleryUtil.saveImageToGallery(getContext(), file.absolutePath, WaterContainer.getWaterDrawable(image_view))
                }
                .compose(bindToLifecycle())
                .subscribe({
                    showTips(2, getString(R.string.p_session_save_to_gallery_success))
                }, {
                    MLog.e(it)
                    showTips(3, getString(R.string.p_session_save_to_gallery_failed))
                })
    }

    /**
     * If toMessage returns null, the safe calls skip the whole chain and no loading is shown.
     * Otherwise the built message is forwarded through ChooseActivity as a single-select forward.
     * Every error hides the dialog, but only ImageDownloadError shows a toast.
     */
    private fun transfer() {
        favorite.toMessage(getContext())
                ?.subscribeOn(Schedulers.io())
                ?.doOnSubscribe {
                    showLoading()
                }
                ?.compose(bindToLifecycle())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({
                    hideTipsDialog()
                    ChooseActivity.intent(getActivity())
                            .action(0)
                            .forward(true)
                            .messages(listOf(it))
                            .multiSelect(false)
                            .start()
                }) {
                    MLog.e(it)
                    hideTipsDialog()
                    when (it) {
                        is ImageDownloadError -> {
                            ToastUtils.showShort(getContext()!!, getString(R.string.p_favorites_download_failed));
                        }
                    }
                }
    }

    /**
     * Deletes by favorite.id on the io scheduler while loading shows, and DeleteObserver handles
     * the outcome.
     */
    private fun delete() {
        Favorites.getInstance(getContext()!!)
                .delFavorite(favorite.id)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe {
                    showLoading()
                }
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(DeleteObserver(this, getContext()))
    }

    private fun analyzeQrCode() {
        MideaScanCallback(this).onAnalyzeSuccess(null, qrResult!!)
    }
}
