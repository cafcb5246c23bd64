/*
 * Builds JSON payloads for the coco web plugin and opens it through WebHelper, storing the payload
 * on the PluginBean singleton first. Task pages go from openTaskPage to createTaskWithMessage to
 * buildTaskJson, which turns chat messages into a tree of maps and hands it back as a Gson string
 * through a callback. Images in those messages must be on disk first, so buildTaskJson rewrites
 * each image's filePath to a content URI, starts downloadTaskFile for any that are missing, and
 * waits on RxBus file events before calling back. The remaining functions supply the identifier,
 * session name and session type that these payloads share.
 */
package com.drarezo.coco

import android.app.Activity
import android.text.TextUtils
import com.drarezo.util.RxBus
import app.im.manager.FileManagerAccessor
import app.im.manager.MessageManagerAccessor
import app.im.manager.SidManagerAccessor
import com.google.gson.Gson
import com.drarezo.base.BaseActivity
import com.drarezo.im.api.MIMClient
import com.drarezo.im.api.manager.SessionManager
import com.drarezo.im.api.manager.SidManager
import com.drarezo.im.api.model.IMMessage
import com.drarezo.im.api.model.Member
import com.drarezo.im.api.type.MessageType
import com.drarezo.im.api.type.SidType
import com.drarezo.im.api.utils.ImMessageFileHelper
import com.drarezo.im.model.IMElementFile
import com.drarezo.imfile.FileSDK
import com.drarezo.imfile.api.IMFileEvent
import com.drarezo.log.MLog
import com.drarezo.muc.api.MucSdk
import com.drarezo.util.FileProvider7
import com.branoro.connect.R
import com.branoro.commonui.type.From
import com.branoro.commonui.util.WebHelper
import com.branoro.map.sdk.bean.PluginBean
import com.branoro.utils.BuildConfigHelper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import org.json.JSONObject
import java.io.File

/**
 * 打开coco任务页面
 *@param sessionId：创建任务的会话id
 * @param imMessage：创建任务的消息体（如果是根据消息来创建的任务）
 * @param taskType：任务类型
 */
fun openTaskPage(activity: BaseActivity<Any>, sessionId: String, imMessage: IMMessage?, taskType: TaskType) {
    activity.showLoading(false)
    // The callback may run later, after image downloads finish, so the page opens only once the
    // JSON is complete.
    createTaskWithMessage(activity, sessionId, imMessage, taskType) {
        activity.hideTipsDialog()
        // The payload is stored as a ready-made JSON string here, while the other openers set
        // mExtras to a JSONObject.
        PluginBean.getInstance(activity).setExtrasStr(it)
        WebHelper.intent(activity)
                .from(From.MAIN)
                .identifier(getIdentifier())
                .start()
    }
}

/**
 * 打开消息详情页面
 */
fun openMessageDetail(activity: Activity, imMessage: IMMessage) {
    val method = JSONObject()
    method.put("name", "detail")
    // The message body must be valid JSON, or the org.json constructor throws JSONException.
    val body = JSONObject(imMessage.body)
    // If "data" is missing or is not an object, optJSONObject yields null and Android's
    // JSONObject.put then leaves "store" out.
    method.put("store", body.optJSONObject("data"))
    PluginBean.getInstance(activity).mExtras = method
    WebHelper.intent(activity)
            .from(From.MAIN)
            .identifier(getIdentifier())
            .start()
}

/**
 * 下载任务中的图片文件
 */
fun downloadTaskFile(hashMap: HashMap<String, Any?>) {
    val taskId = hashMap["taskId"]
    val fileKey = hashMap["fileKey"]
    val bucketId = hashMap["bucketId"]
    // Without a fileKey the image is fetched by taskId through the message pipeline, otherwise
    // through the V5 file API.
    if (fileKey == null || TextUtils.isEmpty(fileKey.toString())) {
        // A placeholder message whose body is the taskId is saved as downloading, so the file
        // manager has a record to attach the download to.
        Observable.just(IMMessage().apply {
            body = taskId.toString()
        }).map { msg ->
            msg.msgDeliveryState = IMMessage.DeliveryState.FILE_DOWNLOADING.state
            MessageManagerAccessor.getMessageManager().createOrUpdate(msg)
            FileManagerAccessor.getFileManager().downloadFile(msg, "$taskId")
            // No scheduler is set, so this chain runs on the calling thread during subscribe().
            return@map true
        }.doOnError { MLog.e(it) }.subscribe()
    } else {
        // The tag is the fileKey, and buildTaskJson's RxBus listener matches completed downloads
        // by comparing the event tag with the fileKey or the taskId.
        FileSDK.getImFileManagerV5().downloadV5(com.drarezo.imfile.api.request.From.IM,
                fileKey.toString(), fileKey).bucket(ImMessageFileHelper.getBucket("$bucketId")).tag(fileKey).start()
    }
}

/**
 * 打开coco页面，带会话及成员角色信息
 * @param sessionId:会话id
 * @param member：成员信息
 * @param name：页面名称，同时写入角色信息
 */
fun openSessionWithRole(activity: Activity, sessionId: String, member: Member?, name: String) {
    val method = JSONObject()
    method.put("name", name)
    val store = JSONObject()
    store.put("sessionId", sessionId)
    store.put("sessionType", getSessionType(sessionId))
    store.put("sessionName", getSessionName(sessionId))
    // Pages opened this way always carry the Space task type.
    store.put("taskType", TaskType.Space.toString())
    method.put("store", store)
    val role = JSONObject()
    role.put("empId", MucSdk.empId())
    role.put("uid", MucSdk.uid())
    val mineUserInfo = MucSdk.curUserInfo()
    mineUserInfo?.run {
        // Here name is the function parameter, not a member of the user info, because a parameter
        // takes precedence over members of the implicit receiver.
        role.put("name", name)
        // This reads as (size ?: 0) >= 1, so a null or empty list leaves deptName unset, and only
        // the first department's path is used.
        if (userDeptInfoList?.size ?: 0 >= 1) {
            userDeptInfoList[0].run {
                role.put("deptName", this.deptNamePath)
            }
        }
        role.put("photo", this.headPhoto)
    }
    // A null member or an unknown role code gives an empty role string.
    val roleName = when (member?.role) {
        "1" -> "owner"
        "2" -> "manager"
        "3" -> "member"
        else -> "".toString()
    }
    role.put("role", roleName)
    store.put("roleData", role)
    PluginBean.getInstance(activity).mExtras = method
    WebHelper.intent(activity)
            .from(From.MAIN)
            .identifier(getIdentifier())
            .start()
}

/**
 * coco编译打包id
 */
fun getIdentifier(): String {
    // An empty default means an unconfigured build reports no identifier, which isCocoEnabled
    // treats as disabled.
    return BuildConfigHelper.string("coco_identifier", "")
}

/**
 * 根据会话id获取对应的会话名字
 */
fun getSessionName(sessionId: String): String? {
    // The result is an empty string both when the session is unknown and when it has no name.
    return MIMClient.getManager(SessionManager::class.java).query(sessionId)?.name ?: ""
}

/**
 * 根据会话id获取会话对应的类型
 */
fun getSessionType(sessionId: String): String {
    // The type lookup also takes the session's cross-domain appkey and the client's own appkey.
    val type = MIMClient.getManager(SidManager::class.java).getType(sessionId, SidManagerAccessor.getSidManager().getCrossDomainAppkey(sessionId), MIMClient.getAppKey())
    when (type) {
        SidType.CONTACT -> return "personchat"
        SidType.GROUPCHAT -> return "groupchat"
        else -> {
        }
    }
    // Types other than contact and group chat are passed through as their toString() text.
    return type.toString()
}

/**
 * 是否支持coco功能，一个开关，一个打包配置
 */
fun isCocoEnabled(): Boolean {
    // Both the feature flag and a non-empty identifier are required.
    return com.branoro.utils.BuildConfigHelper.fCoco() && !TextUtils.isEmpty(getIdentifier())
}

/**
 * 创建jsonStr
 */
fun createTaskWithMessage(activity: BaseActivity<Any>, sessionId: String, imMessage: IMMessage?, taskType: TaskType, callback: (String) -> Unit) {
    val list = ArrayList<IMMessage?>()
    // A null message is still added. The list is then not empty, but the loop skips it because
    // each ?. subtype check fails, so the callback gets an empty messages list.
    list.add(imMessage)
    buildTaskJson(activity, sessionId, list, taskType, callback)
}

/**
 * 创建jsonStr
 */
fun buildTaskJson(activity: BaseActivity<Any>, sessionId: String, imMessageList: List<IMMessage?>?, taskType: TaskType, callback: (String) -> Unit) {

    val typeImage = activity.getString(R.string.message_session_type_image)

    val trunk = HashMap<String, Any?>()
    // The page reads "name" to pick its view ("edit" here) and "store" for its data.
    trunk["name"] = "edit"
    trunk["extra"] = ""
    var storeParams = HashMap<String, Any?>()
    // storeParams is mutated after this line; Gson serialises trunk only when the callback runs,
    // so later edits still appear.
    trunk["store"] = storeParams
    storeParams["taskType"] = taskType.toString()
    storeParams["sessionId"] = sessionId
    storeParams["sessionName"] = getSessionName(sessionId)
    storeParams["sessionType"] = getSessionType(sessionId)
    val chatRecords = ArrayList<HashMap<String, Any?>>()
    val imagesInfo = ArrayList<HashMap<String, Any?>>()
    storeParams["messages"] = chatRecords
    imMessageList?.run {
        // A null or empty list returns the bare session payload at once.
        if (isEmpty()) {
            callback(Gson().toJson(trunk))
            return
        }
    } ?: run {
        callback(Gson().toJson(trunk))
        return
    }
    for (imMessage in imMessageList) {
        if (imMessage?.messageSubType == MessageType.SubType.MESSAGE_CHAT_RICHTEXT) {
            val elements = imMessage.elementContents
            val richTextRecord = ArrayList<HashMap<String, Any?>>()
            var richText: String = ""
            // Each element is cast to ElementRichText. Elements that are neither image nor text
            // still add an empty map to richTextRecord.
            elements.forEach {
                val item = HashMap<String, Any?>()
                if (TextUtils.equals((it as IMMessage.ElementRichText).type, "image")) {
                    item["type"] = "image"
                    item["taskId"] = it.taskId
                    item["bucketId"] = it.bucketId
                    item["fileKey"] = it.fileKey
                    // Until the file is local, filePath holds the lookup key: the fileKey if
                    // present, else the taskId.
                    item["filePath"] = if (TextUtils.isEmpty(it.fileKey)) it.taskId else it.fileKey
                    // For elements [text "hi", image] the content becomes "hi\r\n" followed by the
                    // image label and "\r\n".
                    richText += typeImage + "\r\n"
                    // The same map object sits in both imagesInfo and richTextRecord, so rewriting
                    // filePath later updates the serialised record too.
                    imagesInfo.add(item)
                } else if (TextUtils.equals(it.type, "text")) {
                    item["type"] = "text"
                    item["content"] = it.text
                    richText += it.text + "\r\n"
                }
                richTextRecord.add(item)
            }
            // content is overwritten for each message, so the last message in the list wins.
            storeParams["content"] = richText

            val richTextItem = HashMap<String, Any?>()
            richTextItem["type"] = "richText"
            richTextItem["data"] = richTextRecord
            richTextItem["timestamp"] = imMessage.timestamp
            richTextItem["fromName"] = imMessage.fName
            chatRecords.add(richTextItem)

        } else if (imMessage?.messageSubType == MessageType.SubType.MESSAGE_CHAT_COMMON) {
            storeParams["content"] = imMessage.body
            val textItem = HashMap<String, Any?>()
            textItem["type"] = "text"
            textItem["content"] = imMessage.body
            textItem["timestamp"] = imMessage.timestamp
            textItem["fromName"] = imMessage.fName
            chatRecords.add(textItem)
        } else if (imMessage?.messageSubType == MessageType.SubType.MESSAGE_CHAT_IMAGE) {
            storeParams["content"] = typeImage
            val imageItem = HashMap<String, Any?>()
            // The image message body is parsed as an IMElementFile, whose keys match the rich-text
            // image fields.
            val elementFile = Gson().fromJson(imMessage.body, IMElementFile::class.java)
            imageItem["type"] = "image"
            imageItem["fileKey"] = elementFile?.fileKey
            imageItem["taskId"] = elementFile?.taskId
            imageItem["bucketId"] = elementFile?.bucketId
            imageItem["filePath"] = if (TextUtils.isEmpty(elementFile?.fileKey)) elementFile?.taskId else elementFile?.fileKey
            imageItem["timestamp"] = imMessage.timestamp
            imageItem["fromName"] = imMessage.fName
            chatRecords.add(imageItem)
            imagesInfo.add(imageItem)

        }
    }
    //统计下载次数
    var downloadCount = 0
    // downloadCount counts images that are already local plus finished download events, and the
    // callback fires when it reaches imagesInfo.size. For example, with 3 images and 1 already on
    // disk the count starts at 1, and two DONE events bring it to 3.
    var hasDownload = false
    if (imagesInfo.size > 0) {
        // The listener is registered before any download starts, so no completion event is missed.
        // It is delivered on the main thread and bound to the activity's lifecycle.
        RxBus.getDefault()
                .toObservable(IMFileEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.bindToLifecycle<IMFileEvent>())
                .subscribe { event ->
                    val request = event.request
                    val tag = request.tag.toString()
                    // Events are matched against the image list by tag, as either the taskId or
                    // the fileKey.
                    if (event.state == IMFileEvent.STATE.DONE) {
                        imagesInfo.forEach {
                            if (TextUtils.equals(it["taskId"]?.toString(), tag) || TextUtils.equals(it["fileKey"]?.toString(), tag)) {
                                it["filePath"] = FileProvider7.getUriForFile(activity, File(ImMessageFileHelper.filePath(tag))).toString()
                                downloadCount += 1
                                if (downloadCount == imagesInfo.size) {
                                    callback(Gson().toJson(trunk))
                                }
                            }
                        }
                    } else if (event.state == IMFileEvent.STATE.ERROR) {
                        // An ERROR event counts the same as DONE, so the page is still opened and
                        // receives the URI of the expected local path.
                        imagesInfo.forEach {
                            if (TextUtils.equals(it["taskId"]?.toString(), tag) || TextUtils.equals(it["fileKey"]?.toString(), tag)) {
                                it["filePath"] = FileProvider7.getUriForFile(activity, File(ImMessageFileHelper.filePath(tag))).toString()
                                downloadCount += 1
                                if (downloadCount == imagesInfo.size) {
                                    callback(Gson().toJson(trunk))
                                }
                            }
                        }
                    } else if (event.state == IMFileEvent.STATE.PROCESS) {

                    } else if (event.state == IMFileEvent.STATE.START) {

                    }
                }
        imagesInfo.forEach {
            //判断图片文件是否存在
            if (ImMessageFileHelper.isOk(it["filePath"].toString())) {
                // Local images are exposed as content URIs from FileProvider7 instead of raw
                // paths.
                it["filePath"] = FileProvider7.getUriForFile(activity, File(ImMessageFileHelper.filePath(it["filePath"].toString()))).toString()
                downloadCount += 1
            } else {
                //如果还没有下载完成
                downloadTaskFile(it)
                hasDownload = true
            }
        }
        // When every image was already local, no event will arrive, so the callback has to fire
        // here.
        if (!hasDownload) {
            callback.invoke(Gson().toJson(trunk))
        }
    } else {
        //不包含图片，直接回调
        callback.invoke(Gson().toJson(trunk))
    }
}
