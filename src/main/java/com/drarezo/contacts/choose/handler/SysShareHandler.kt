/*
 * Takes content that another app shares, lets the user confirm it for one chosen contact, group or
 * session, and sends it as chat messages. handleSingleSelect resolves the intent's stream URIs to
 * files on an IO thread, then createDialog picks a preview and the send callbacks from the MIME
 * type and extras. The dialog's OK button runs those callbacks, which lead to sendText, sendShare,
 * sendFile or sendImage. Each of these gets the sid and uid from getSidAndUid, sends the content,
 * then sends the optional note through leaveMessage. Text, file and image sends finish through
 * their terminate actions, which show a tip and call goToMain after 500 ms.
 */
package com.drarezo.contacts.choose.handler

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.annotation.WorkerThread
import android.support.v4.app.FragmentActivity
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.drarezo.contacts.adapter.SelectedAdapter
import com.drarezo.contacts.choose.ChooseEnv
import com.drarezo.contacts.choose.item.GroupSelectedItem
import com.drarezo.contacts.choose.item.SelectedItem
import com.drarezo.contacts.choose.item.SessionSelectedItem
import com.drarezo.contacts.choose.item.UserSelectedItem
import com.drarezo.im.api.manager.GroupManager
import com.drarezo.im.api.manager.SidManager
import com.drarezo.im.api.model.IMMessage
import com.drarezo.im.api.type.DataFetchType
import com.drarezo.im.api.type.MessageType
import com.drarezo.log.MLog
import com.drarezo.main.activity.MainActivity
import com.drarezo.muc.api.MucSdk
import com.drarezo.sticker.emojicon.Emojix
import com.drarezo.util.ResUtils
import com.drarezo.util.SizeUtils
import com.drarezo.util.StringUtils
import com.drarezo.util.ToastUtils
import com.branoro.bean.ChatBean
import com.branoro.bean.MessageBuilder
import com.branoro.connect.R
import com.branoro.glide.GlideApp
import com.branoro.glide.GlideUtil
import com.branoro.model.ShareInfo
import com.branoro.type.MainFromType
import com.branoro.utils.EmojiUtil

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

/**
 * @desc 处理系统分享
 */
class SysShareHandler(env: ChooseEnv) : SelectHandler(env) {

    /**
     * Builds the confirm dialog for one recipient. The intent's MIME type picks the preview: an
     * image/ type shows a 68 dp centered thumbnail of the first file, and any other type shows the
     * first file's name or EXTRA_TEXT. The same branch decides which of the three callbacks are
     * set.
     */
    private fun createDialog(item: SelectedItem, intent: Intent, fileList: MutableList<File>) {

        // handleSingleSelect calls this only after it has checked that the type is non-null and
        // non-empty.
        val title: String = intent.type!!
        lateinit var text: EditText

        val dialogView = LayoutInflater.from(context()).inflate(R.layout.p_contacts_dialog_share_message_content, null)

        val textView: TextView = dialogView.findViewById(com.drarezo.contacts.R.id.title) as TextView
        textView.text = context().getString(R.string.p_contacts_send_msg_to)

        // Holds only the chosen item, so size is 1 and the list below is laid out vertically.
        val selectedItems = HashSet<SelectedItem>()
        selectedItems.add(item)
        val size = selectedItems.size
        val linearLayoutManager = LinearLayoutManager(context())
        linearLayoutManager.orientation = if (size > 1) LinearLayoutManager.HORIZONTAL else LinearLayoutManager.VERTICAL
        val recyclerView: RecyclerView = dialogView.findViewById(R.id.selected_list) as RecyclerView
        recyclerView.layoutManager = linearLayoutManager
        val adapter = SelectedAdapter(selectedItems, 5)
        adapter.showFileTransfer(env().supportFileTransfer())


        recyclerView.adapter = adapter

        val callbackTextView = dialogView.findViewById(com.drarezo.contacts.R.id.content) as FrameLayout
        //content
        val view: View
        // Each callback stays null unless its branch sets it, and the OK handler skips the null
        // ones.
        var textCallback: TextCallback? = null
        var fileCallback: FileCallback? = null
        var imageCallback: ImageCallback? = null
        // In the image branch the callback sends every file in fileList, not only the first one
        // shown in the preview.
        if (title.startsWith("image/")) {
            val dpSize = SizeUtils.dp2px(context(), 68f)

            val layoutParams = FrameLayout.LayoutParams(dpSize, dpSize)
            layoutParams.gravity = Gravity.CENTER
            val imageView = ImageView(context())
            GlideApp.with(imageView.context)
                    .load(fileList.first())
                    .placeholder(GlideUtil.getImagePlaceholderDrawable(context()))
                    .error(GlideUtil.getImageErrorDrawable(context()))
                    .centerCrop()
                    .into(imageView)
            imageView.layoutParams = layoutParams
            view = imageView
            imageCallback = object : ImageCallback {
                override fun execute(files: List<File>, leaveMsg: String) {
                    sendImage(item, fileList, leaveMsg)
                }

            }
        } else {
            // EXTRA_TEXT may be null. When files were resolved the label shows the first file's
            // name, even if EXTRA_TEXT is set.
            val msgText = intent.getStringExtra(Intent.EXTRA_TEXT)

            val tempUrl = intent.getStringExtra("url")
            val tempTextView = TextView(context())
            Emojix.wrapView(tempTextView)
            tempTextView.setTextColor(ResUtils.getAttrColor(context(), com.drarezo.contacts.R.attr.subtitleColor))
            tempTextView.text = if (fileList.isNotEmpty()) fileList.first().name else msgText
            tempTextView.maxLines = 5
            tempTextView.ellipsize = TextUtils.TruncateAt.END
            StringUtils.setTextViewSpannableEllipsizeEnd(tempTextView)
            view = tempTextView


            // A file callback exists only when URIs resolved to files, and it sends only the first
            // file.
            if (fileList.isNotEmpty()) {
                fileCallback = object : FileCallback {
                    override fun execute(file: File, leaveMsg: String) {
                        sendFile(item, file, leaveMsg)
                    }

                }
            }

            // With no "url" extra the text is sent as a plain message, but only if EXTRA_TEXT
            // exists. A "url" extra turns the send into a share card built from the intent's
            // extras. Either can be set alongside fileCallback, so one OK press may send a file
            // and a text.
            if (TextUtils.isEmpty(tempUrl)) {
                if (msgText != null) {
                    textCallback = object : TextCallback {
                        override fun execute(leaveMsg: String) {
                            sendText(item, msgText, leaveMsg)
                        }
                    }
                }

            } else {
                textCallback = object : TextCallback {
                    override fun execute(leaveMsg: String) {
                        sendShare(item, intent, leaveMsg)
                    }
                }
            }

        }

        callbackTextView.addView(view)
        text = dialogView.findViewById(R.id.input) as EditText
        // The positive button sends and the negative button only dismisses the dialog.
        val alertDialog = AlertDialog.Builder(context())
                .setView(dialogView)
                .setPositiveButton(android.R.string.ok) { dialog, which ->
                    val leaveMsg = text.text.toString().trim()
                    // Runs every non-null callback in the order text, file, image, each with the
                    // same trimmed note. Input made only of whitespace becomes an empty note,
                    // which leaveMessage skips.
                    textCallback?.execute(leaveMsg)
                    fileCallback?.execute(fileList.first(), leaveMsg)
                    imageCallback?.execute(fileList, leaveMsg)

                }
                .setNegativeButton(android.R.string.cancel, null)
                .create()


        // Tapping the recipient closes the dialog without sending and returns to the selection
        // view through env().showSelected().
        adapter.setOnItemClickListener(object : SelectedAdapter.OnItemClickListener {
            override fun onItemClick(holder: SelectedAdapter.ViewHolder, item: SelectedItem) {
                alertDialog.dismiss()
                env().showSelected()
            }
        })
        alertDialog.show()
    }

    override fun showRecentGroup(): Boolean {
        return true
    }


    override fun requestCode(): Int {
        return 15
    }

    /**
     * Runs only when data is present and has a non-empty MIME type; otherwise nothing happens.
     * Files are resolved on the IO scheduler because getFilePathList blocks, and the dialog is
     * then built back on the main thread.
     */
    override fun handleSingleSelect(item: SelectedItem?, data: Intent?) {
        if (data != null) {
            val title = data.type
            if (title != null && title.isNotEmpty()) {
                Observable.fromCallable {
                    return@fromCallable getFilePathList(data)
                }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            createDialog(item!!, data, it)
                        }

            }

        }

    }

    /**
     * These callbacks are created in createDialog and fired from its OK button with the trimmed
     * note.
     */
    interface TextCallback {
        fun execute(leaveMsg: String)
    }

    interface FileCallback {
        fun execute(file: File, leaveMsg: String)
    }

    interface ImageCallback {
        fun execute(files: List<File>, leaveMsg: String)
    }

    override fun handleResult(sources: Bundle?) {

    }

    /**
     * Glide's future get() blocks until the load finishes, so this runs off the main thread, as
     * handleSingleSelect arranges.
     */
    @WorkerThread
    private fun getFilePathList(intent: Intent): MutableList<File> {
        // Stays empty when the intent has no EXTRA_STREAM, as with a plain text share.
        val files = mutableListOf<File>()
        if (intent.hasExtra(Intent.EXTRA_STREAM)) {
            val uris = ArrayList<Uri>()

            // ACTION_SEND carries a single Uri. Any other action is read as a Uri list, which is
            // how ACTION_SEND_MULTIPLE delivers them.
            if (TextUtils.equals(intent.action, Intent.ACTION_SEND)) {
                val parcelable = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
                uris.add(parcelable)
            } else {
                val parcelableArrayList = intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)
                uris.addAll(parcelableArrayList)
            }
            // Each Uri is fetched through Glide as a local File and added in Uri order, so
            // fileList.first() is the first shared item. A failed load throws from get().
            uris.forEach {
                val file = Glide.with(env().context() as FragmentActivity)
                        .asFile()
                        .load(it)
                        .submit()
                        .get()
                files.add(file)
            }
        }

        return files
    }

    /**
     * Returns [sid, uid], which callers read as index 0 and 1. For a user, uid is the avatar key
     * and sid comes from SidManager for that uid and the current MucSdk uid. For a group, uid is
     * the unique key and sid is the team id. For a session, sid is the session sid, and uid is
     * that same sid for a group session or the avatar key otherwise. Any other item uses its
     * unique key with a SidManager sid.
     */
    private fun getSidAndUid(item: SelectedItem): Array<String> {
        val isGroup = item is GroupSelectedItem
        val isSession = item is SessionSelectedItem
        val isUser = item is UserSelectedItem
        // A session counts as a team when its isGroup() is true; only the session branch reads
        // this flag.
        val isTeam = isGroup || (item is SessionSelectedItem && item.isGroup())
        var uid = ""
        var sid = ""
        if (isUser) {
            uid = item.avatarKey().toString()
            sid = SidManager.get().getChatSid(uid, MucSdk.uid())
        } else if (isGroup) {
            uid = item.uniqueKey()
            sid = (item as GroupSelectedItem).teamInfo.team_id
        } else if (isSession) {
            uid = if (isTeam)
                (item as SessionSelectedItem).session.sid
            else
                item.avatarKey().toString()
            sid = (item as SessionSelectedItem).session.sid
        } else {
            uid = item.uniqueKey()
            sid = SidManager.get().getChatSid(uid, MucSdk.uid())
        }

        return arrayOf(sid, uid)
    }

    /**
     * Sends a share card and then the optional note. After the success tip it waits 500 ms, then
     * finishes the activity with RESULT_OK instead of opening the main screen.
     */
    private fun sendShare(item: SelectedItem, intent: Intent, leaveMsg: String?) {
        Observable.just(item)
                .filter {
                    val result: Boolean
                    if (!it.isUser()) {
                        val teamInfo = GroupManager.get().getTeam(it.uniqueKey(), DataFetchType.LOCAL)
                        if (teamInfo == null) {
                            ToastUtils.showShort(context(), R.string.error_get_team_info)
                            context().hideTipsDialog()
                            result = false
                        } else {
                            result = true
                        }
                    } else {
                        result = true
                    }
                    result
                }
                .doOnSubscribe {
                    // doOnSubscribe runs at subscription, before the filter sees the item, so
                    // loading shows even when the item is dropped later.
                    context().showLoading()
                }
                .doOnNext {
                    val uidSid = getSidAndUid(it)
                    // The card's fields come from EXTRA_SUBJECT and the "content", "url" and
                    // "file" extras. The card is serialized with IMMessage's Gson and used as the
                    // message body.
                    val shareInfo = ShareInfo(intent.getStringExtra(Intent.EXTRA_SUBJECT), intent.getStringExtra("content"), "openUrl", null, null, intent.getStringExtra("url"), intent.getStringExtra("file"), 1, "", 2, null);
                    MessageBuilder.builder().sid(uidSid[0]).uid(uidSid[1]).subType(MessageType.SubType.MESSAGE_CHAT_SHARE)
                            .body(IMMessage.getGson().toJson(shareInfo))
                            .atIds(null)
                            .atAppkeys(null)
                            .toAppkey(it.appkey())
                            .buildAndSend()
                    // The note is sent after the card, so it arrives second in the chat.
                    leaveMessage(it, uidSid, leaveMsg)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    context().showTips(2, context().getString(R.string.p_contacts_share_success))
                    Handler().postDelayed({
                        context().setResult(Activity.RESULT_OK)
                        context().finish()
                    }, 500)
                }
                .doOnError {
                    // Errors from the filter or the send arrive here on the main thread and show
                    // the failure tip.
                    context().showTips(3, context().getString(R.string.p_contacts_share_failed))
                    MLog.e(it)
                }
                .compose(context().bindToLifecycle())
                .subscribe()
    }

    /**
     * Sends one file through ChatBean's observable. The note is sent after each emission, and
     * SendFileTerminate runs on the main thread when the stream completes or fails.
     */
    private fun sendFile(item: SelectedItem, file: File, leaveMsg: String?) {
        val uidSid = getSidAndUid(item)
        ChatBean.getInstance().chatFileObservable(context(), uidSid[0], uidSid[1], file.path, item.appkey())
                .doOnNext {
                    leaveMessage(item, uidSid, leaveMsg)
                }
                .doOnSubscribe {
                    context().showLoading()
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(SendFileTerminate(this))
                .doOnError {
                    context().showTips(3, context().getString(R.string.p_contacts_share_failed))
                    MLog.e(it)
                }
                .compose(context().bindToLifecycle())
                .subscribe()
    }

    /**
     * Sends the note as a common chat message only when it is non-empty; a null or empty note
     * sends nothing.
     */
    private fun leaveMessage(item: SelectedItem, uidSid: Array<String>, leaveMsg: String?) {
        if (!leaveMsg.isNullOrEmpty()) {
            MessageBuilder.builder().sid(uidSid[0]).uid(uidSid[1]).subType(MessageType.SubType.MESSAGE_CHAT_COMMON)
                    .body(leaveMsg).atIds(null)
                    .atAppkeys(null)
                    .toAppkey(item.appkey())
                    .buildAndSend()
        }
    }

    /**
     * Sends EXTRA_TEXT as a common chat message, then the note. It applies the same local team
     * check as sendShare, plus length and emoji limits.
     */
    private fun sendText(item: SelectedItem, text: String, leaveMsg: String?) {
        Observable.just(item)
                .filter {
                    val result: Boolean
                    if (!it.isUser()) {
                        // If team info is missing from the local cache, a toast is shown and the
                        // item is dropped.
                        val teamInfo = GroupManager.get().getTeam(it.uniqueKey(), DataFetchType.LOCAL)
                        if (teamInfo == null) {
                            ToastUtils.showShort(context(), R.string.error_get_team_info)
                            result = false
                        } else {
                            result = true
                        }
                    } else {
                        result = true
                    }


                    result
                }
                .filter {
                    // Rejects empty text. Text over 3000 characters is rejected with a toast
                    // showing the limit, so 3001 fails and 3000 passes. Text with more than 100
                    // emojis, as counted by EmojiUtil, is also rejected.
                    if (TextUtils.isEmpty(text)) {
                        return@filter false
                    }
                    val maxSendTextLength = 3000
                    if (text.length > maxSendTextLength) {
                        val tip = context().getString(R.string.mc_tip_max_lenght)
                        ToastUtils.showShort(context(), String.format(tip, maxSendTextLength))
                        return@filter false
                    }
                    if (EmojiUtil.getEmojis(text) > 100) {
                        ToastUtils.showShort(context(), R.string.mc_tip_max_emoji_lenght)
                        return@filter false
                    }
                    return@filter true
                }
                .doOnSubscribe {
                    context().showLoading()
                }
                .doOnNext {
                    val uidSid = getSidAndUid(it)
                    MessageBuilder.builder().sid(uidSid[0]).uid(uidSid[1]).subType(MessageType.SubType.MESSAGE_CHAT_COMMON)
                            .body(text).atIds(null)
                            .atAppkeys(null)
                            .toAppkey(it.appkey())
                            .buildAndSend()
                    leaveMessage(it, uidSid, leaveMsg)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(SendTextTerminate(this))
                .doOnError {
                    context().showTips(3, context().getString(R.string.p_contacts_share_failed))
                    MLog.e(it)
                }
                .compose(context().bindToLifecycle())
                .subscribe()
    }

    /**
     * Opens MainActivity with MainFromType.MAIN and closes this activity. The terminate actions
     * call this after their 500 ms delay.
     */
    internal fun goToMain() {
        MainActivity.intent(context()).setFromType(MainFromType.MAIN).start()
        context().finish()
    }

    /**
     * Sends each file as its own image message in list order, then one note after all of them. The
     * whole loop runs in a single doOnNext on the subscribing thread.
     */
    private fun sendImage(item: SelectedItem, list: List<File>, leaveMsg: String?) {
        Observable.just(item)
                .doOnNext {
                    val uidSid = getSidAndUid(it)
                    for (file in list) {
                        ChatBean.getInstance().chatImage(context(), uidSid[0], uidSid[1], file.path, it.appkey(), false)
                    }
                    leaveMessage(it, uidSid, leaveMsg)
                }
                .doOnSubscribe {
                    context().showLoading()
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(SendImageTerminate(this))
                .doOnError {
                    context().showTips(3, context().getString(R.string.p_contacts_share_failed))
                    MLog.e(it)
                }
                .compose(context().bindToLifecycle())
                .subscribe()
    }
}
