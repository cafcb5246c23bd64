/*
 * Shares content that another app hands over in a send Intent to one chosen chat.
 * returnSingleResult resolves any EXTRA_STREAM Uris to local files on an IO thread.
 * showShareDialog then builds a confirmation dialog whose preview and OK action depend on the MIME
 * type and extras. On OK, the callbacks set up in the dialog route to one of four send paths:
 * images, a single file, a URL share card or plain text. Each path gets the target's sid and uid
 * from resolveSidPair, sends the optional leave message as a separate chat message, shows a
 * success or failure tip, and on success sets RESULT_OK and finishes the activity.
 */
package app.contacts.choose.handler

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.WorkerThread
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.contacts.choose.ChooseHost
import app.im.manager.GroupManagerAccessor
import app.im.manager.SidManagerAccessor
import com.bumptech.glide.Glide
import com.drarezo.contacts.adapter.SelectedAdapter
import com.drarezo.contacts.choose.item.GroupSelectedItem
import com.drarezo.contacts.choose.item.SelectedItem
import com.drarezo.contacts.choose.item.SessionSelectedItem
import com.drarezo.contacts.choose.item.UserSelectedItem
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
 * Choose strategy for sharing into chats: group targets are allowed, and saveSelection keeps
 * nothing.
 */
class ShareToChatPresenter(env: ChooseHost):ChooseStrategy(env) {
    override fun returnSingleResult(item: SelectedItem?, intent: Intent?) {
        // A missing intent or an intent without a MIME type ends the flow here, so no dialog
        // appears and nothing is sent.
        intent?:return
        if (intent.type.isNullOrEmpty()) return
        // File collection blocks, so it runs on the IO scheduler and the dialog is built back on
        // the main thread; any exception from loading a Uri skips the dialog and is only logged.
        Observable.fromCallable {collectIntentFiles(intent) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ showShareDialog(item!!,intent,it) }, { e -> MLog.e(e) })
    }

    /**
     * Must stay off the main thread because each Uri is resolved with a blocking Glide get().
     */
    @WorkerThread
    private fun collectIntentFiles(intent: Intent): List<File> {
        val files = ArrayList<File>()
        // Without EXTRA_STREAM the returned list is empty, and showShareDialog then falls back to
        // EXTRA_TEXT or the url extra.
        if (intent.hasExtra(Intent.EXTRA_STREAM)) {
            val uris = arrayListOf<Uri>()
            // ACTION_SEND carries one Uri; any other action is read as a Uri list, as with
            // ACTION_SEND_MULTIPLE.
            if(TextUtils.equals(intent.action,Intent.ACTION_SEND)){
                intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)?.apply { uris.add(this) }
            }else{
                intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)?.apply { uris.addAll(this) }
            }
            uris.forEach{
                // submit().get() waits until Glide has resolved the Uri to a local File, and it
                // throws if that fails.
                val file = Glide.with(getHost().context()).asFile().load(it)
                        .submit().get()
                files.add(file)
            }
        }
        return files
    }

    private fun showShareDialog(item: SelectedItem, intent: Intent, selectedFiles:List<File> ) {
        // Non-null here because returnSingleResult already returned on a null or empty type.
        val type = intent.type!!
        @SuppressLint("InflateParams")
        val root = LayoutInflater.from(activity()).inflate(R.layout.p_contacts_dialog_share_message_content, null)
        val titleTv = root.findViewById<TextView>(R.id.title)!!
        titleTv.text = activity().getString(R.string.p_contacts_send_msg_to)
        // The set holds only the one chosen item, so itemSize is always 1 and the list below is
        // always vertical.
        val set = HashSet<SelectedItem>()
        set.add(item)
        val itemSize = set.size
        val maxDisplay = 5
        val layoutManager = LinearLayoutManager(activity())
        layoutManager.orientation = if (itemSize > 1) LinearLayoutManager.HORIZONTAL else LinearLayoutManager.VERTICAL
        val selectedList = root.findViewById<RecyclerView>(R.id.selected_list)!!
        selectedList.layoutManager = layoutManager
        val adapter = SelectedAdapter(set, maxDisplay)
        adapter.setFileTransferEnabled(getHost().supportFileTransfer())
        selectedList.adapter = adapter
        val container = root.findViewById<FrameLayout>(com.exmidea.R.id.content)!!
        // Only the callbacks that get assigned below take part when OK is pressed, so the MIME
        // type and extras decide what gets sent.
        var textCallback:ShareToChatPresenter.TextCallback? = null
        var fileCallback:ShareToChatPresenter.FileCallback? = null
        var filesCallback:ShareToChatPresenter.FilesCallback? = null
        val contentView:View
        // Image shares preview only the first file, but confirming sends every collected file.
        // This branch uses firstOrNull(), so an image type with no EXTRA_STREAM previews no
        // image.
        if(type.startsWith("image/")){
            val size = SizeUtils.dp2px(activity(), 68f)
            val contentLayoutParams = FrameLayout.LayoutParams(size, size)
            contentLayoutParams.gravity = Gravity.CENTER
            val imagePreview = ImageView(activity())
            GlideApp.with(imagePreview.context).load(selectedFiles.firstOrNull())
                .placeholder(GlideUtil.getImagePlaceholderDrawable(activity()))
                .error(GlideUtil.getImageErrorDrawable(activity()))
                .centerCrop().into(imagePreview)
            imagePreview.layoutParams = contentLayoutParams
            contentView = imagePreview
            // The files parameter and selectedFiles are the same list, passed in on the OK click.
            filesCallback = object :FilesCallback{
                override fun onFilesConfirmed(files: List<File>, leaveMsg: String) {
                    sendImageMessages(item,selectedFiles,leaveMsg)
                }

            }
        }else{//other files or url
            // EXTRA_TEXT feeds the label and the plain-text send, while the url extra switches OK
            // to the share-card path.
            val text = intent.getStringExtra(Intent.EXTRA_TEXT)
            val url = intent.getStringExtra("url")
            val fileName = TextView(activity())
            Emojix.wrapView(fileName)
            fileName.setTextColor(ResUtils.getAttrColor(activity(), com.exmidea.R.attr.subtitleColor))
            // A file name wins over the text in the label, e.g. a shared PDF plus caption text
            // shows the PDF's name.
            fileName.text = if (selectedFiles.isNotEmpty()) {
                selectedFiles.first().name
            } else {
                text
            }
            fileName.maxLines = 5
            fileName.ellipsize = TextUtils.TruncateAt.END
            StringUtils.setTextViewSpannableEllipsizeEnd(fileName)
            contentView = fileName
            // When files exist and text is also present, OK sends both the file and the text,
            // because both callbacks get set.
            if(selectedFiles.isNotEmpty()){
                fileCallback = object :FileCallback{
                    override fun onFileConfirmed(file: File, leaveMsg: String) {
                        sendFileMessage(item,file,leaveMsg)
                    }

                }
            }
            // With no url, text is sent only if EXTRA_TEXT exists; with neither url, text nor
            // files, OK sends nothing.
            if(TextUtils.isEmpty(url)){
                if(text!=null){
                    textCallback = object :ShareToChatPresenter.TextCallback{
                        override fun onTextConfirmed(leaveMsg: String) {
                            sendValidatedText(item,text,leaveMsg)
                        }

                    }
                }
            }else{
                // A non-empty url sends a share card built from the intent extras in place of the
                // raw EXTRA_TEXT.
                textCallback = object :ShareToChatPresenter.TextCallback{
                    override fun onTextConfirmed(leaveMsg: String) {
                        sendShareMessage(item,intent,leaveMsg)
                    }

                }
            }

        }
        container.addView(contentView)

        // The leave message typed here is trimmed on OK, so a message of only spaces becomes empty
        // and is later skipped.
        val input = root.findViewById<EditText>(R.id.input)!!
        val dialog = AlertDialog.Builder(activity()).setView(root)
            .setPositiveButton(android.R.string.ok) { dialog, which ->
                val leaveMsg = input.text.toString().trim()
                // Every assigned callback runs on OK, in the order text, single file, then files.
                textCallback?.onTextConfirmed(leaveMsg)
                // fileCallback is set only when selectedFiles is non-empty, so first() always
                // finds an element.
                fileCallback?.onFileConfirmed(selectedFiles.first(),leaveMsg)
                filesCallback?.onFilesConfirmed(selectedFiles,leaveMsg)
            }
            .setNegativeButton(android.R.string.cancel, null).create()
        // Tapping the target in the list closes the dialog and hands back to the host's selection
        // view without sending.
        adapter.setListener(object :SelectedAdapter.OnItemClickListener{
            override fun onItemClick(holder: SelectedAdapter.ViewHolder, which: SelectedItem) {
                dialog.dismiss()
                getHost().showSelected()
            }
        })
        dialog.show()
    }

    // Returns [sid, uid] for the chat the item points to
    private fun resolveSidPair(item:SelectedItem):Array<String>{
        // isGroup matters only in the session branch; group items already take their sid from the
        // team.
        val isGroup = item is GroupSelectedItem || (item is SessionSelectedItem && item.isGroup)
        val uid:String
        val sid:String
        // One-to-one chats have no stored sid, so it is derived from the peer's avatarKey and the
        // current user's uid.
        if(item is UserSelectedItem){
            uid = item.avatarKey().toString()
            sid = SidManagerAccessor.getSidManager().getChatSid(uid, MucSdk.uid())
        }else if(item is GroupSelectedItem){
            uid = item.uniqueKey()
            val team = item.teamInfo
            // The team id is the sid for a group item, and teamInfo is required here.
            sid = team!!.team_id
        }else if(item is SessionSelectedItem){
            // A group session uses its sid for both slots, e.g. sid "s1" gives [s1, s1]; a
            // single-person session keeps its sid but takes uid from avatarKey.
            if(isGroup){
                uid = item.session.sid
                sid = item.session.sid
            }else{
                uid = item.avatarKey().toString()
                sid = item.session.sid
            }
        }else{
            // Any other item type is treated like a user, with the chat sid derived from its
            // uniqueKey.
            uid = item.uniqueKey()
            sid = SidManagerAccessor.getSidManager().getChatSid(uid,MucSdk.uid())
        }
        return arrayOf(sid,uid)
    }
    /**
     * Fired on OK for the plain-text and URL share paths, with the trimmed leave message.
     */
    interface TextCallback{
        fun onTextConfirmed(leaveMsg:String)
    }
    /**
     * Fired on OK with the first collected file, for non-image shares.
     */
    interface FileCallback{
        fun onFileConfirmed(file:File,leaveMsg: String)
    }
    /**
     * Fired on OK with every collected file, for image shares.
     */
    interface FilesCallback{
        fun onFilesConfirmed(files:List<File>,leaveMsg: String)
    }

    override fun allowsGroupSelection(): Boolean {
        return true
    }

    override fun getMode(): Int {
        return 15
    }

    override fun saveSelection(bundle: Bundle?) {
    }

    /**
     * Used by the file and image paths after success: it opens the main screen and then finishes
     * this activity.
     */
    private fun openMainActivity(){
        MainActivity.intent(activity())
            .setFromType(MainFromType.MAIN)
            .start()
        activity().finish()
    }

    private fun sendTextMessage(item: SelectedItem, arr:Array<String>,leaveMsg:String?){
        // The leave message goes out as its own common chat message after the shared content, and
        // only when it is non-empty.
        if(leaveMsg.isNullOrEmpty().not()){
            MessageBuilder.builder()
                .sid(arr[0])
                .uid(arr[1])
                .subType(MessageType.SubType.MESSAGE_CHAT_COMMON)
                .body(leaveMsg)
                .atIds(null)
                .atAppkeys(null)
                .toAppkey(item.appkey())
                .buildAndSend()
        }
    }

    private fun sendFileMessage(item: SelectedItem, file:File, leaveMsg:String){
        val arr = resolveSidPair(item)
        // The file upload stream does the sending, and the leave message follows on each item it
        // emits.
        ChatBean.getInstance().chatFileObservable(activity(), arr[0],arr[1], file.path, item.appkey())
            .doOnNext{
                sendTextMessage(item,arr,leaveMsg)
            }
            .doOnSubscribe { activity().showLoading() }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                // Success is reported on completion of the upload stream rather than per emission,
                // so it appears once.
                activity().showTips(2,activity().getString(R.string.p_contacts_share_success))
                // RESULT_OK and navigation are deferred 500 ms after the success tip; the Handler
                // is created on the main thread after observeOn.
                Handler().postDelayed(Runnable {
                    activity().setResult(Activity.RESULT_OK)
                    openMainActivity()
                },500)
            }
            .doOnError { e ->
                activity().showTips(3,activity().getString(R.string.p_contacts_share_failed))
                MLog.e(e)
            }
            .compose(activity().bindToLifecycle())
            .subscribe({}, {})
    }

    private fun sendImageMessages(item: SelectedItem, files:List<File>, leaveMsg:String){

        // There is no subscribeOn, so the image sends in doOnNext run on the subscribing thread,
        // which is the dialog's click thread.
        Observable.just(item)
            .doOnNext {
                // The sid pair is resolved once and reused for every image and for the trailing
                // leave message.
                val arr = resolveSidPair(it)
                for (file in files) {
                    ChatBean.getInstance().chatImage(
                        activity(),
                        arr[0],
                        arr[1],
                        file.path,
                        it.appkey(),
                        false
                    )
                }
                // The leave message is sent only after all images have been queued, so it lands
                // after them in the chat.
                sendTextMessage(it,arr,leaveMsg)
            }
            .doOnSubscribe { activity().showLoading() }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                activity().showTips(2,activity().getString(R.string.p_contacts_share_success))
                Handler().postDelayed(Runnable {
                    activity().setResult(Activity.RESULT_OK)
                    openMainActivity()
                },500)
            }
            .doOnError { e ->
                activity().showTips(3,activity().getString(R.string.p_contacts_share_failed))
                MLog.e(e)
            }
            .compose(activity().bindToLifecycle())
            .subscribe({}, {})
    }

    private fun sendShareMessage(item: SelectedItem,intent: Intent,leaveMsg:String){
        // The filter drops a non-user target whose team is missing from the local cache; it shows
        // a toast, and then no loading, success tip or finish follows.
        Observable.just(item)
            .filter {
                if(!it.isUser && GroupManagerAccessor.getGroupManager().getTeam(it.uniqueKey(),
                        DataFetchType.LOCAL) == null){
                    ToastUtils.showShort(activity(), R.string.error_get_team_info)
                    return@filter false
                }
                return@filter true
            }
            .doOnNext { activity().showLoading() }
            .doOnNext {
                val arr = resolveSidPair(it)
                // The share card takes the subject, content, url and file from the intent extras;
                // a missing extra becomes null.
                val shareinfo = ShareInfo(
                    intent.getStringExtra(Intent.EXTRA_SUBJECT),
                    intent.getStringExtra("content"),
                    "openUrl",
                    null,
                    null,
                    intent.getStringExtra("url"),
                    intent.getStringExtra("file"),
                    1, ""
                )
                // The card is serialized with the IM message Gson and sent as a share subtype to
                // the resolved chat.
                MessageBuilder.builder()
                    .sid(arr[0])
                    .uid(arr[1])
                    .subType(MessageType.SubType.MESSAGE_CHAT_SHARE)
                    .body(IMMessage.getGson().toJson(shareinfo))
                    .atIds(null)
                    .atAppkeys(null)
                    .toAppkey(it.appkey())
                    .buildAndSend()
                // The leave message follows the card as a separate common message.
                sendTextMessage(it,arr,leaveMsg)
            }

            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                // Unlike the file and image paths, success here only sets the result and finishes,
                // without opening the main screen.
                activity().showTips(2,activity().getString(R.string.p_contacts_share_success))
                Handler().postDelayed(Runnable {
                    activity().setResult(Activity.RESULT_OK)
                    activity().finish()
                },500)
            }
            .doOnError { e ->
                activity().showTips(3,activity().getString(R.string.p_contacts_share_failed))
                MLog.e(e)
            }
            .compose(activity().bindToLifecycle())
            .subscribe()
    }

    /**
     * Applies the same local-team check as sendShareMessage, then length and emoji limits, before
     * sending the text and then the leave message.
     */
    private fun sendValidatedText(item: SelectedItem,text:String,leaveMsg:String){
        Observable.just(item)
            .filter {
                if(!it.isUser && GroupManagerAccessor.getGroupManager().getTeam(it.uniqueKey(),
                        DataFetchType.LOCAL) == null){
                    ToastUtils.showShort(activity(), R.string.error_get_team_info)
                    return@filter false
                }
                return@filter true
            }
            .filter {
                // Empty text is dropped silently, with no toast or loading.
                if(TextUtils.isEmpty(text)) return@filter false
                // Text over 3000 characters is rejected with the max-length tip formatted with
                // 3000; for example, 3001 characters fails and 3000 passes.
                if (text.length > 3000) {
                    val msg = activity().getString(R.string.mc_tip_max_lenght)
                    val tips = String.format(msg, 3000)
                    ToastUtils.showShort(activity(), tips)
                    return@filter false
                }
                // More than 100 emojis, as counted by EmojiUtil, rejects the text with its own
                // tip.
                if (EmojiUtil.getEmojis(text) > 100) {
                    ToastUtils.showShort(activity(), R.string.mc_tip_max_emoji_lenght)
                    return@filter false
                }
                return@filter true
            }
            .doOnNext{activity().showLoading()}
            .doOnNext {
                // Sending happens only after both filters pass, so loading is shown only for text
                // that will actually be sent.
                val arr = resolveSidPair(it)
                MessageBuilder.builder()
                    .sid(arr[0])
                    .uid(arr[1])
                    .subType(MessageType.SubType.MESSAGE_CHAT_COMMON)
                    .body(text)
                    .atIds(null)
                    .atAppkeys(null)
                    .toAppkey(it.appkey())
                    .buildAndSend()
                // The shared text goes first, and the leave message, if any, follows it.
                sendTextMessage(it,arr,leaveMsg)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext{
                // Success sets RESULT_OK and finishes after 500 ms, staying on the finishing path
                // rather than opening the main screen.
                activity().showTips(2,activity().getString(R.string.p_contacts_share_success))
                Handler().postDelayed(Runnable {
                    activity().setResult(Activity.RESULT_OK)
                    activity().finish()
                },500)
            }
            .doOnError { e ->
                activity().showTips(3,activity().getString(R.string.p_contacts_share_failed))
                MLog.e(e)
            }
            .compose(activity().bindToLifecycle())
            .subscribe()
    }
}
