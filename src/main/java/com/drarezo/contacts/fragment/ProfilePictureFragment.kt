/*
 * Shows a user's avatar full screen in a zoomable photo view that show places over the activity
 * content. A tap pops it off the back stack. A long press offers an action sheet that, once
 * storage permission is granted, copies the cached avatar file into the gallery. Glide loads the
 * image with a spinner while loading and uses the caller's current drawable as the error image.
 * When forceUpdate is set, the cached header is refreshed and a HeadChangeEvent is posted first.
 */
package com.drarezo.contacts.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.github.chrisbanes.photoview.PhotoView
import com.drarezo.base.BaseFragment
import com.drarezo.log.MLog
import com.drarezo.me.events.HeadChangeEvent
import com.drarezo.util.ResUtils
import com.drarezo.util.ToastUtils
import com.drarezo.widget.dialog.McActionSheet
import com.branoro.connect.R
import com.branoro.glide.GlideApp
import com.branoro.glide.GlideUtil
import com.branoro.glide.McUri
import com.branoro.glide.signature.AvatarSignature
import com.branoro.utils.GalleryUtil
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus

class ProfilePictureFragment : BaseFragment() {
    /**
     * 用户ID
     */
    lateinit var uid: String
    var appkey: String? = null
    /**
     * 强制下载更新了头像
     */
    var forceUpdate: Boolean = false
    /**
     * 占位图drawable  一般为imageview当前图片
     */
    var placeHolder: Drawable? = null

    /**
     * Success and failure both end by popping the fragment, so the viewer closes however the save
     * turns out.
     */
    @SuppressLint("MissingPermission")
    private fun storeInLocal() {
        try {
            // Takes the avatar file Glide keeps for this uid and appkey. A failure while getting
            // or copying it lands in the catch block and shows the failure toast.
            val file = GlideUtil.getContactHeadFile(context!!, uid, appkey)
            GalleryUtil.saveImageToGallery(context, file.path)
            if (context != null)
                ToastUtils.showShort(context!!, getString(R.string.mc_hit_save_success) + file.path)
        } catch (e: Exception) {
            MLog.e(e)
            if (context != null)
                ToastUtils.showShort(context!!, R.string.mc_hit_save_failed)
        } finally {
            fragmentManager?.popBackStack()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val photoView = PhotoView(container?.context!!)
        // Half-transparent black behind the image, so the screen underneath stays faintly visible.
        photoView.setBackgroundColor(0x80000000.toInt())
        return photoView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setOnClickListener { fragmentManager?.popBackStack() }

        view.setOnLongClickListener {
            val adapter = McActionSheet.ListAdapter(arrayOf(getString(R.string.p_contacts_save_profile_picture)))
            adapter.setOnItemClickListener { sheet, _, _ ->
                sheet.dismiss()
                // The permission result is observed on an IO scheduler, so the file copy in
                // storeInLocal runs off the main thread.
                RxPermissions(activity!!)
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .observeOn(Schedulers.io())
                    .subscribe(Consumer { granted ->
                        if (granted)
                            storeInLocal()
                        else
                            ToastUtils.showShort(context!!, R.string.mc_request_external_storage)
                    })
            }
            McActionSheet.Builder().setAdapter(adapter).build().show(fragmentManager!!)
            // Returning true consumes the long press, so the click listener does not also pop the
            // fragment.
            true
        }

        if (forceUpdate) {
            GlideUtil.updateHeaderCache(view.context, uid)
            EventBus.getDefault().post(HeadChangeEvent())
        }
        // Fallback for when the tapped ImageView had no drawable, so the error state still shows
        // the default icon.
        if (placeHolder == null)
            placeHolder = ContextCompat.getDrawable(view.context, R.drawable.wrap_default_profile_icon)

        // The progress drawable is started here and spins until Glide replaces it with the loaded
        // image or the error drawable.
        GlideApp.with(view.context).load(McUri.toUserUri(uid, appkey).build())
            .placeholder(CircularProgressDrawable(view.context).apply {
                setStyle(CircularProgressDrawable.LARGE)
                setColorSchemeColors(ResUtils.getAttrColor(view.context, com.drarezo.contacts.R.attr.colorPrimary))
                start()
            }).error(placeHolder)
            .signature(AvatarSignature(view.context, uid))
            .into(view as ImageView)
    }

    companion object {
        /**
         * Replaces whatever is in the activity's content container and adds the change to the back
         * stack, so popBackStack from a tap or a save returns to the previous screen.
         */
        fun show(fragmentActivity: FragmentActivity, view: ImageView, uid: String, appkey: String?,
                 forceUpdate: Boolean = false) {
            fragmentActivity.supportFragmentManager.beginTransaction()
                .replace(android.R.id.content,
                         ProfilePictureFragment().apply {
                             this.uid = uid
                             this.appkey = appkey
                             this.forceUpdate = forceUpdate
                             // The view's current image is used as the error image, so a failed
                             // load keeps showing what the user just tapped.
                             this.placeHolder = view.drawable
                         })
                .addToBackStack(null)
                .commit()
        }
    }
}
