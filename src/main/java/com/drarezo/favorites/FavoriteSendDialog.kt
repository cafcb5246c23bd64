/*
 * Shows a confirmation dialog that previews one favorited message and, when confirmed, forwards it
 * to a chat. The companion show() packs sid, uid, a resolved appkey and the message into the
 * fragment arguments. onCreate unpacks them into fields, onCreateDialog builds a preview chosen by
 * message subtype, and the dialog's positive button calls back into onClick. onClick runs the
 * forward off the main thread with RxJava and reports the result with tips on the host activity,
 * closing that activity a second after a success. isSupportSend decides whether a send button is
 * offered at all.
 */
package com.drarezo.favorites

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.im.manager.SidManagerAccessor
import com.bumptech.glide.request.RequestOptions
import com.drarezo.im.api.MIMClient
import com.drarezo.im.api.manager.SidManager
import com.drarezo.im.api.model.IMMessage
import com.drarezo.im.api.type.MessageType
import com.drarezo.im.api.type.SidType
import com.drarezo.im.api.utils.ImMessageFileHelper
import com.drarezo.log.MLog
import com.drarezo.session.chat.ChatMessageHelper
import com.branoro.utils.BuildConfigHelper
import com.drarezo.util.FileUtils
import com.drarezo.util.SizeUtils
import com.drarezo.widget.dialog.McTipsDialogDelegate
import com.branoro.bean.ChatBean
import com.branoro.bean.UserAppAccess
import com.branoro.connect.R
import com.branoro.glide.GlideApp
import com.branoro.glide.GlideUtil
import com.branoro.glide.McUri
import com.branoro.glide.listener.ImImageRequestListener
import com.branoro.glide.model.IMUriLoader
import com.branoro.utils.FileUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Confirmation dialog for sending a favorited message to a chat. The lateinit fields are read in
 * onCreate from the arguments show() gives, so a recreated instance gets them back as well.
 */
class FavoriteSendDialog : DialogFragment(), DialogInterface.OnClickListener {
    /**
     * Target chat id: onClick uses it to look up the chat type and, for group chats, as the
     * forward destination. Like the other three fields it is set only in onCreate, so reading any
     * of them earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var sid: String
    private lateinit var uid: String
    private lateinit var appkey: String
    private lateinit var message: IMMessage

    /**
     * requireArguments throws if no arguments were set, and each !! throws if a key is missing, so
     * a badly built dialog fails at creation rather than later in onClick.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = requireArguments()
        sid = args.getString("sid")!!
        uid = args.getString("uid")!!
        appkey = args.getString("appkey")!!
        message = args.getSerializable("message") as IMMessage
    }

    /**
     * Runs only for the positive button, because onCreateDialog registers this listener nowhere
     * else. An image is refused up front when the user lacks image access; otherwise the forward
     * runs as an Observable whose Boolean result picks the success or failure tip. Tips need the
     * host activity: when activity is null the delegate is null and every tip is skipped, but the
     * forward still runs.
     */
    @SuppressLint("CheckResult")
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val host = activity
        val delegate = host?.let { McTipsDialogDelegate(it) }
        if (message.messageSubType == MessageType.SubType.MESSAGE_CHAT_IMAGE && !UserAppAccess.hasImageAccess()) {
            delegate?.showTips(3, getString(R.string.p_favorites_send_failed_for_no_access))
            return
        }
        val sidManager: SidManager = SidManagerAccessor.getSidManager()
        // Looked up here and captured by the callable, which needs it to resolve the chat type.
        val crossDomainAppkey = sidManager.getCrossDomainAppkey(sid)
        val appKey = MIMClient.getAppKey()
        Observable
            .fromCallable {
                // Any exception thrown here or in forwardMsg reaches doOnError instead of the
                // subscribe block.
                val type = SidManagerAccessor.getSidManager().getType(sid, crossDomainAppkey, appKey)
                val isGroupChat = type == SidType.GROUPCHAT
                // Group chats are addressed by sid, single chats by uid
                val destSid = if (isGroupChat) sid else uid
                // The result of stripAudioFromMerge, not the message field itself, is what gets
                // forwarded; forwardMsg's Boolean is the value subscribe receives.
                val strippedMessage = ChatMessageHelper.stripAudioFromMerge(message)
                return@fromCallable ChatBean.getInstance()
                    .forwardMsg(strippedMessage, isGroupChat, destSid, appkey)
            }
            .subscribeOn(Schedulers.io())
            .subscribeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { delegate?.showLoading(false) }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError {
                // Failures are logged and shown with tip kind 3, the same kind used when
                // forwardMsg returns false.
                MLog.e(it)
                if (delegate != null) {
                    delegate.showTips(3, host?.getString(R.string.p_favorites_send_failed))
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // On true the success tip uses kind 2 and the finish is posted to the main looper
                // with a 1000 ms delay; it closes the whole host activity, not just this dialog.
                // On false only the failure tip is shown and the activity stays open.
                if (it) {
                    if (delegate != null) {
                        delegate.showTips(2, host?.getString(R.string.p_favorites_send_success))
                    }
                    Handler(Looper.getMainLooper()).postDelayed({ host?.finish() }, 1000)
                } else {
                    if (delegate != null) {
                        delegate.showTips(3, host?.getString(R.string.p_favorites_send_failed))
                    }
                }
            }
    }

    /**
     * Only audio can be unsupported, and only when fDisableForwardVoice() is true; every other
     * subtype returns true. onCreateDialog uses this to choose between a send/cancel pair and a
     * single acknowledge button.
     */
    private fun isSupportSend(message: IMMessage): Boolean {
        if (message.messageSubType == MessageType.SubType.MESSAGE_CHAT_AUDIO) {
            return !BuildConfigHelper.fDisableForwardVoice()
        }
        return true
    }

    /**
     * Builds a ConstraintLayout in code, inflates one preview layout into it per message subtype,
     * then wraps it in an AlertDialog. Each inflate attaches to layout, so the inflated views are
     * then found through layout.findViewById.
     */
    @SuppressLint("SetTextI18n")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val layout = ConstraintLayout(context)
        // 25 dp converted to pixels, used as the same padding on all four sides.
        val padding = SizeUtils.dp2px(context, 25f)
        layout.setBackgroundResource(com.exmidea.R.color.M02)
        layout.setPadding(padding, padding, padding, padding)
        when (message.messageSubType) {
            MessageType.SubType.MESSAGE_CHAT_FILE -> {
                LayoutInflater.from(requireContext()).inflate(R.layout.p_favorites_recycler_item_file, layout, true)
                // The file name sets both the icon, through its extension, and the label; fSize is
                // formatted into a readable size string.
                val file = ImMessageFileHelper.elementFile(message)
                val fileName = file.fName
                layout.findViewById<ImageView>(R.id.icon).setImageResource(FileUtil.getFileIcon(FileUtils.getFileExtension(fileName)))
                layout.findViewById<TextView>(R.id.name).text = fileName
                layout.findViewById<TextView>(R.id.size).text = FileUtils.byte2FitMemorySize(file.fSize)
            }
            MessageType.SubType.MESSAGE_CHAT_IMAGE -> {
                LayoutInflater.from(requireContext()).inflate(R.layout.p_favorites_recycler_item_image, layout, true)
                // The icon is switched to wrap its content, and then its right edge is pinned to
                // the parent.
                layout.findViewById<ImageView>(R.id.icon).layoutParams = layout.findViewById<ImageView>(R.id.icon).layoutParams.apply {
                    width = ConstraintLayout.LayoutParams.WRAP_CONTENT
                    height = ConstraintLayout.LayoutParams.WRAP_CONTENT
                }
                val set = ConstraintSet()
                // clone copies the current constraints from layout, so connect only adds the
                // right-edge rule and applyTo writes the whole set back.
                set.clone(layout)
                set.connect(butterknife.R.id.icon, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                set.applyTo(layout)
                // Loads through an IM uri built from the message with the query parameter thum=1
                // added, and also passes the message itself as a request option under
                // IMUriLoader.MSG. The listener receives the icon view and two tip string
                // resources.
                GlideApp.with(layout).load(McUri.toImUri(message).appendQueryParameter("thum", "1").build())
                    .placeholder(GlideUtil.getImagePlaceholderDrawable(requireContext()))
                    .error(GlideUtil.getImageErrorDrawable(requireContext()))
                    .centerCrop()
                    .apply(RequestOptions().set(IMUriLoader.MSG, message))
                    .listener(ImImageRequestListener(layout.findViewById<ImageView>(R.id.icon), R.string.p_session_file_expire_tips, R.string.p_session_file_bucket_error_tips))
                    .into(layout.findViewById<ImageView>(R.id.icon))
            }
            MessageType.SubType.MESSAGE_CHAT_SHARE -> {
                LayoutInflater.from(requireContext()).inflate(R.layout.p_favorites_recycler_item_link, layout, true)
                layout.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.p_favorites_link_icon)
                layout.findViewById<TextView>(R.id.description).text = message.elementShareInfo.title
            }
            MessageType.SubType.MESSAGE_CHAT_LOCATION -> {
                LayoutInflater.from(requireContext()).inflate(R.layout.p_favorites_recycler_item_location, layout, true)
                layout.findViewById<TextView>(R.id.name).text = (message.elementLocation.desc)
            }
            MessageType.SubType.MESSAGE_CHAT_MERGE -> {
                LayoutInflater.from(requireContext()).inflate(R.layout.p_favorites_recycler_item_merge, layout, true)
                // Every child after the first must be a TextView or the cast throws. Example: with
                // four children and two merged messages, children 1 and 2 show name:digest for
                // messages 0 and 1, and child 3 is hidden. A null elementMergeMsg leaves the views
                // as inflated.
                message.elementMergeMsg?.let {
                    // Child 0 is the header; the following text views show one merged message each
                    for (i in 1 until layout.childCount) {
                        val view = (layout.getChildAt(i)) as TextView
                        if (i - 1 < it.size) {
                            view.visibility = View.VISIBLE
                            view.text = "${it[i - 1].fName}:${ChatMessageHelper.getDigest(layout.context, it[i - 1])}"
                        } else {
                            view.visibility = View.GONE
                        }
                    }
                }
            }
            MessageType.SubType.MESSAGE_CHAT_RICHTEXT -> {
                LayoutInflater.from(requireContext()).inflate(R.layout.p_favorites_recycler_item_merge, layout, true)
                // Same layout and loop as the merge case, with one rich-text element per line; a
                // null elementContents leaves the views as inflated.
                message.elementContents?.let {
                    for (i in 1 until layout.childCount) {
                        val view = (layout.getChildAt(i)) as TextView
                        if (i - 1 < it.size) {
                            view.visibility = View.VISIBLE
                            view.text = ChatMessageHelper.richTextToString(layout.context, it[i - 1])
                        } else {
                            view.visibility = View.GONE
                        }
                    }
                }
            }
            MessageType.SubType.MESSAGE_CHAT_AUDIO -> {
                LayoutInflater.from(requireContext()).inflate(R.layout.p_favorites_recycler_item_txt, layout, true)
                // This is the same flag isSupportSend checks, so when it is set the preview shows
                // a centered not-supported tip and the dialog offers only the acknowledge button.
                if (BuildConfigHelper.fDisableForwardVoice()) {
                    layout.findViewById<TextView>(R.id.description).gravity = Gravity.CENTER
                    layout.findViewById<TextView>(R.id.description).setText(R.string.p_favorites_unsupported_type_send_tips)
                } else {
                    layout.findViewById<TextView>(R.id.description).text = ChatMessageHelper.getDigest(requireContext(), message)
                }
            }
            else -> {
                LayoutInflater.from(requireContext()).inflate(R.layout.p_favorites_recycler_item_txt, layout, true)
                layout.findViewById<TextView>(R.id.description).text = ChatMessageHelper.getDigest(requireContext(), message)
            }
        }
        val builder = AlertDialog.Builder(requireContext()).setView(layout)
        // The positive button's listener is this fragment, which routes a tap to onClick. The
        // unsupported branch has a null listener, so its button only dismisses the dialog.
        if (isSupportSend(message)) {
            builder.setPositiveButton(R.string.p_favorites_send, this).setNegativeButton(android.R.string.cancel, null)
        } else {
            builder.setPositiveButton(R.string.p_favorites_known, null)
        }
        return builder.create()
    }

    companion object {
        /**
         * Puts all four lateinit fields in the arguments before show(), so onCreate can set them
         * for onCreateDialog and onClick. The appkey is resolved here from sid, once, and later
         * passed to forwardMsg unchanged.
         */
        fun show(fragmentManager: FragmentManager, sid: String, uid: String, message: IMMessage) {
            // serial() is called on the message before putSerializable stores it in the arguments.
            FavoriteSendDialog().apply {
                message.serial()
                arguments = Bundle().apply {
                    putString("sid", sid)
                    putString("uid", uid)
                    putString("appkey", SidManagerAccessor.getSidManager().getCrossDomainAppkey(sid))
                    putSerializable("message", message)
                }
            }.show(fragmentManager, FavoriteSendDialog::class.java.simpleName)
        }
    }
}
