/*
 * Owns the app's notification channels, and builds and posts its notifications as a process-wide
 * singleton obtained through getInstance. Construction registers ActivityCallbacks and, on Android
 * O and later, creates the message and other channels and deletes three fixed channel ids. IM
 * sessions go through notify(session), which filters them, picks a target activity by session type
 * and posts on the message channel. Plain title and text notifications go through
 * createDefaultNotificationBuilder on the other channel. Every content intent carries the
 * notification id, and chat intents carry the refresh-unread flag that ActivityCallbacks reads on
 * resume.
 */
package com.drarezo.notification

import android.annotation.SuppressLint
import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import app.im.manager.SettingManagerAccessor
import app.im.manager.SidManagerAccessor
import app.im.manager.UserManagerAccessor
import app.lifecycle.AppHost
import com.drarezo.im.api.MIMClient
import com.drarezo.im.api.model.IMSession
import com.drarezo.im.api.type.MessageType
import com.drarezo.im.api.type.SidType
import com.drarezo.log.MLog
import com.drarezo.muc.api.MucSdk
import com.drarezo.pay.R
import com.drarezo.util.RomUtils
import com.drarezo.util.StringUtils
import com.branoro.bean.ServiceNoBean
import com.branoro.bean.SettingBean
import app.aspect.ConnectAspect
import org.aspectj.lang.JoinPoint
import org.aspectj.lang.ProceedingJoinPoint
import org.aspectj.runtime.reflect.Factory

//管理通知渠道和具体应用场景
class V5NotificationHelper(val mcAppContext: AppHost) : ContextWrapper(mcAppContext.applicationContext) {

    companion object {
        /**
         * A static join point descriptor for the action getter. It is built once and passed,
         * together with this instance, to ConnectAspect on every read of action.
         */
        private val ajc_tjp_getAction: JoinPoint.StaticPart = Factory("V5NotificationHelper.kt", V5NotificationHelper::class.java)
            .makeSJP("method-execution", Factory("V5NotificationHelper.kt", V5NotificationHelper::class.java)
                .makeMethodSig("11", "getAction", "com.drarezo.notification.V5NotificationHelper", "", "", "", "java.lang.String"), 333)

        /**
         * Calls actionBody, the choice between MainActivity and SplashActivity, for the given
         * instance.
         */
        @JvmStatic
        fun getAction_aroundBody0(ajc_this: V5NotificationHelper, joinPoint: JoinPoint): String = ajc_this.actionBody()

        //单实例
        private var INSTANCE: V5NotificationHelper? = null

        /**
         * Ids collected through addNotificationChannelId. getNotificationChannelIdList hands out
         * this same mutable list, and duplicates are kept.
         */
        private val channelIdList:MutableList<String> = ArrayList()

        //服务通知界面和聊天界面的通知渠道id
        @JvmStatic
        fun getMsgChannelId(context: Context): String {
            // On Xiaomi ROMs the vendor push channel resource is preferred, with the generic
            // message channel resource as fallback when that lookup yields null. Other ROMs always
            // use the generic one. The result names the channel that init creates and
            // notify(session) posts on.
            val channelId: String
            if(RomUtils.isXiaomi()) {
                channelId = StringUtils.getStringByName(context, "xiaomi_push_channel")
                    ?: StringUtils.getStringByName(context, "notification_channel_msg_id")
            }else {
                channelId = StringUtils.getStringByName(context, "notification_channel_msg_id")
            }
            return channelId
        }

        @JvmStatic
        fun addNotificationChannelId(channelId: String) {
            channelIdList.add(channelId)
        }

        //其他通知的通知渠道id
        @JvmStatic
        fun getOtherChannelId(context: Context): String {
            return StringUtils.getStringByName(context, "notification_channel_other_id")
        }

        //其他通知的通知渠道名
        @JvmStatic
        fun getOtherChannelName(context: Context): String {
            return StringUtils.getStringByName(context, "notification_channel_other_name")
        }

        @JvmStatic
        fun getNotificationChannelIdList() : MutableList<String> {
            return channelIdList
        }

        //获取单例
        @JvmStatic
        fun getInstance(context: Context): V5NotificationHelper {
            // The double-checked lock means this method creates only one helper, and so only one
            // ActivityCallbacks registration. The application object must be an AppHost, or the
            // cast throws ClassCastException.
            if (null == INSTANCE) {
                synchronized(V5NotificationHelper::class.java) {
                    if (null == INSTANCE) {
                        INSTANCE = V5NotificationHelper(context.applicationContext as AppHost)
                    }
                }
            }
            return INSTANCE!!
        }

        /**
         * The fixed request code used for notifyTrackReceiver's PendingIntent.
         */
        const val REQUEST_CODE_CLICK = 0x0001

        /**
         * Put on every content intent built here, holding the id the notification was posted
         * under.
         */
        const val EXTRA_NOTIFICATION_ID = "notificationId"

        /**
         * Set on chat and group-notice intents; ActivityCallbacks reads it on resume to post a
         * read event.
         */
        const val EXTRA_REFRESH_UNREAD = "refreshUnread"

    }

    /**
     * Callbacks are registered on every API level, while channel setup below runs only on O and
     * later, where channels exist.
     */
    init {
        (applicationContext as Application).registerActivityLifecycleCallbacks(ActivityCallbacks())
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not reset settings the user changed,
            // such as importance, so running this at each process start keeps those changes.
            val msgChannelId = getMsgChannelId(this)
            val msgChannelName = StringUtils.getStringByName(this, "notification_channel_msg_name")
            createNotificationChannel(msgChannelId, msgChannelName)
            val otherChannelId = getOtherChannelId(this)
            val otherChannelName = getOtherChannelName(this)
            createNotificationChannel(otherChannelId, otherChannelName)
            // Removes the channels with these three ids if present; deleteNotificationChannel logs
            // any failure instead of throwing.
            deleteNotificationChannel(packageName)
            deleteNotificationChannel("filedownloader_channel")
            deleteNotificationChannel("com.drarezo.mail.service.StartServiceCompact")
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    fun createNotificationChannel(channelId: String, channelName: String) {
        // Each channel gets high importance, vibration and public lock-screen visibility, and its
        // display name doubles as its description.
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)
        channel.description = channelName
        channel.enableVibration(true)
        channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC

        notificationManager.createNotificationChannel(channel)
    }

    private fun setBuilderExtra(builder: NotificationCompat.Builder){
        // Maps the two cached settings to builder defaults and replaces any defaults set earlier.
        // Both on gives DEFAULT_ALL, one on gives only sound or only vibrate, and both off leaves
        // only DEFAULT_LIGHTS.
        val isEnableSound = SettingBean.getInstance().isMessageVoiceEnableByCacheInfo
        val isEnableVibrate = SettingBean.getInstance().isMessageVibrateEnableByCacheInfo
        if(isEnableSound && isEnableVibrate){
            builder.setDefaults(Notification.DEFAULT_ALL)
        }else if(isEnableSound){
            builder.setDefaults(Notification.DEFAULT_SOUND)
        }else if(isEnableVibrate){
            builder.setDefaults(Notification.DEFAULT_VIBRATE)
        }else{
            builder.setDefaults(Notification.DEFAULT_LIGHTS)
        }
    }


    /**
     * 删除所创建的通知渠道
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    fun deleteNotificationChannel(channelId: String) {
        try {
            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            val notifications = notificationManager.activeNotifications
            var has = false
            // An active notification whose numeric id, as text, equals channelId stops the
            // deletion and is logged. Otherwise the channel is deleted only if it exists, and any
            // throwable is logged rather than rethrown, so init never fails here.
            for (n in notifications) {
                if (n.id.toString().equals(channelId)) {
                    has = true
                    break
                }
            }
            if (has) {
                MLog.e(
                    "NotificationChannel",
                    "Cannot delete channel while there is an active foreground service using it."
                )
                return
            }
            if(notificationManager.getNotificationChannel(channelId) != null) {
                notificationManager.deleteNotificationChannel(channelId)
            }
        }catch (t:Throwable){
            MLog.e(t)
        }
    }

    /**
     * 是否打开通知的页
     * 设置通知页
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    fun openNotificationSetting() {
        // NEW_TASK is needed because this may start from the application context. resolveActivity
        // stops startActivity on devices with no matching settings screen, in which case nothing
        // happens.
        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val info = packageManager.resolveActivity(intent,PackageManager.MATCH_DEFAULT_ONLY)
        if(info != null){
            startActivity(intent)
        }
    }

    /**
     * 跳转到通知渠道设置页
     * @param channelId
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    fun openChannelSetting(channelId: String) {
        // Uses the same resolve guard as openNotificationSetting, but opens the settings page for
        // one channel.
        val intent = Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
        intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val info = packageManager.resolveActivity(intent,PackageManager.MATCH_DEFAULT_ONLY)
        if(info != null){
            startActivity(intent)
        }
    }

    /**
     * 创建默认参数
     * @param channelId 通知渠道id
     * @param notificationId 需要保证唯一性，不能和其他发送的notify的id一样 否则可能会出现bug
     * @param contentTitle 通知标题
     * @param contentText 通知副标题或者内容
     */
    fun createDefaultNotificationBuilder(
        channelId: String,
        notificationId: Int,
        contentTitle: String,
        contentText: String
    ): NotificationCompat.Builder {
        // FLAG_IMMUTABLE is required for PendingIntents from Android S on. UPDATE_CURRENT
        // refreshes the extras of a matching existing PendingIntent.
        val flags: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        // The current time, truncated to Int, serves as the request code. Calls therefore normally
        // get distinct PendingIntents instead of overwriting one another's notification id extra.
        val ms = System.currentTimeMillis().toInt()
        val intent = Intent(packageName + ".MainActivity")
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.putExtra(EXTRA_NOTIFICATION_ID, notificationId)
        val pendingIntent = PendingIntent.getActivity(this, ms, intent, flags)
        // The content intent opens MainActivity by implicit action. Below O, setBuilderExtra
        // replaces the DEFAULT_ALL set here.
        val builder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_launcher)
            .setContentTitle(contentTitle)
            .setContentText(contentText)
            .setTicker(contentText)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(pendingIntent)
            .setDefaults(Notification.DEFAULT_ALL)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setBuilderExtra(builder)   //如已设置通知渠道，则不需要此代码
        }
        return builder
    }

    //发送通知
    fun notify(id: Int, builder: NotificationCompat.Builder) {
        val mNotificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        mNotificationManager.notify(id, builder.build())
    }

    /**
     * Posts on the other channel through the default builder.
     */
    fun notify(notificationId: Int, contentTitle: String, contentText: String) {
        val channelId = getOtherChannelId(this)
        notify(channelId, notificationId, contentTitle, contentText)
    }

    fun notify(contentTitle: String, contentText: String) {
        // The title's hash is the id, so a later notification with the same title replaces the
        // earlier one. For example, two calls titled "Sync" both post under "Sync".hashCode().
        val notificationId = contentTitle.hashCode()
        notify(notificationId, contentTitle, contentText)
    }

    fun notifyTrackReceiver(
        notificationId: Int,
        contentTitle: String,
        contentText: String
    ) {
        val flags: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        // The target action comes from the action getter, which ConnectAspect answers.
        val intent = Intent(action)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.putExtra(EXTRA_NOTIFICATION_ID, notificationId)
        // With a fixed request code, all calls for the same action share one PendingIntent, and
        // the latest call replaces its notificationId extra.
        val pendingIntent = PendingIntent.getActivity(this, REQUEST_CODE_CLICK, intent, flags)
        val builder = NotificationCompat.Builder(this, getOtherChannelId(this))
            .setSmallIcon(R.drawable.ic_launcher)
            .setContentTitle(contentTitle)
            .setContentText(contentText)
            .setTicker(contentText)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        val mNotificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val notification = builder.build()
        // Flags are assigned, not combined, so only FLAG_NO_CLEAR remains and clear-all leaves
        // this notification in place.
        notification.flags = Notification.FLAG_NO_CLEAR
        mNotificationManager.notify(notificationId, notification)
    }

    val action: String
        get() {
            // woven: ConnectAspect's around advice answers "<package>.SplashActivity" and never
            // proceeds to getAction_aroundBody0
            val joinPoint = Factory.makeJP(ajc_tjp_getAction, this, this)
            return ConnectAspect.getInstance().getNotificationAction(joinPoint as ProceedingJoinPoint)
        }

    /**
     * MainActivity when MucSdk reports that login is possible, SplashActivity otherwise.
     */
    private fun actionBody(): String = if (MucSdk.canLogin()) {
        packageName + ".MainActivity"
    } else {
        packageName + ".SplashActivity"
    }

    /**
     * Posts under notificationId, replacing any active notification with that id.
     */
    fun notify(channelId: String, notificationId: Int, contentTitle: String, contentText: String) {
        val builder =
            createDefaultNotificationBuilder(channelId, notificationId, contentTitle, contentText)
        notify(notificationId, builder)
    }

    /**
     * 取消指定id的通知
     */
    fun cancel(id: Int) {
        val mNotificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        mNotificationManager.cancel(id)
    }

    /**
     * 取消所有通知
     */
    fun cancelAll() {
        val mNotificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        mNotificationManager.cancelAll()
    }

    /**
     * 清除不在排除渠道列表中的所有通知
     */
    fun cancelAllExclude(vararg channelIds: String) {
        // Below O nothing is cancelled. Each active notification whose channel id matches none of
        // channelIds is cancelled, so a call with no arguments clears every active notification.
        val mNotificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            for (notification in mNotificationManager.activeNotifications) {
                val channelId = notification.notification.channelId
                var isInList = false //不在列表中
                for (excludeGroup in channelIds) {
                    if (TextUtils.equals(channelId, excludeGroup)) {
                        isInList = true //在列表中
                        break
                    }
                }
                if (!isInList) { //如果通知不在排除的渠道中则取消通知
                    mNotificationManager.cancel(notification.id)
                }
            }
        }
    }

    /**
     * 清除指定通知列表的所有通知
     */
    fun cancelByChannel(channelId: String) {
        // Only on O and later: cancels every active notification on channelId and leaves other
        // channels untouched.
        val mNotificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            for (notification in mNotificationManager.activeNotifications) {
                val id = notification.notification.channelId
                if (TextUtils.equals(id, channelId)) {
                    mNotificationManager.cancel(notification.id)
                }
            }
        }
    }

    fun notify(collection: Collection<IMSession>) {
        // All system notifications are posted first. Then every session goes to
        // ServiceNoBean.notifyIMSession, including the ones notify(session) skipped.
        for (session in collection) {
            notify(session)
        }
        if (!collection.isNullOrEmpty()) {
            collection.forEach { ServiceNoBean.notifyIMSession(it) }
        }
    }

    //重建通知
    @SuppressLint("NewApi")
    fun notify(session: IMSession) {
        // Any one of three gates stops the notification: message notifications are off, the PC is
        // online with mute alerts on, or filter returns true.
        if (!SettingBean.getInstance().isNotifyMessageEnableByCacheInfo) return  //消息通知开关
        //如果是在PC端在线，并且勾选了免打扰
        if (UserManagerAccessor.getUserManager().isPcOnline && SettingManagerAccessor.getSettingManager().isMuteAlerts) return
        if (filter(session)) return  //session的过滤条件
        var contentText: String? = null
        // The preview shows the session subtitle only when plain display is on; otherwise it shows
        // a generic new-message string.
        contentText = if (SettingBean.getInstance().showMessagePlain()) {
            session.subTitle
        } else {
            StringUtils.getStringByName(this, "p_session_got_new_msg")
        }
        val appKey = SidManagerAccessor.getSidManager().getCrossDomainAppkey(session.sid)
        // The session type is resolved from the sid, its cross-domain app key and the client's own
        // app key, and it selects the target activity below.
        val type = SidManagerAccessor.getSidManager().getType(
            session.sid,
            appKey,
            MIMClient.getAppKey()
        )
        // Chat and group-notice intents carry the sid and the refresh-unread flag, and
        // service-number intents carry the message. Any other type opens MainActivity.
        val intent: Intent = when (type) {
            SidType.CONTACT, SidType.GROUPCHAT -> {
                Intent(packageName + ".V5ChatActivity").also {
                    it.putExtra("sid", session.sid)
                    it.putExtra("name", session.name)
                    it.putExtra("uid", session.uid)
                    it.putExtra("appkey", appKey)
                    //加一个标志，打开页面时再去清除未读
                    it.putExtra(EXTRA_REFRESH_UNREAD, true)
                }
            }
            SidType.GROUP_NOTICE -> {
                Intent(packageName + ".GroupNoticeActivity").also {
                    it.putExtra("sid", session.sid)
                    it.putExtra(EXTRA_REFRESH_UNREAD, true)
                }
            }
            SidType.SERVICE_NO -> {
                Intent(packageName + ".push").also {
                    it.putExtra("msg", session.message)
                }
            }
            else -> {
                Intent(packageName + ".MainActivity")
            }
        }
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.putExtra(EXTRA_NOTIFICATION_ID, session.id)
        val flags: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        // A request code taken from the sid hash gives one PendingIntent per session, and
        // UPDATE_CURRENT refreshes its extras on each new message.
        val pendingIntent = PendingIntent.getActivity(this, session.sid.hashCode(), intent, flags)

        val id = getMsgChannelId(this)
        val builder = NotificationCompat.Builder(this, id)
            .setSmallIcon(R.drawable.ic_launcher)
            .setAutoCancel(true)
            .setContentTitle(session.name)
            .setContentText(contentText)
            .setTicker(contentText)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(pendingIntent)
            .setDefaults(Notification.DEFAULT_ALL)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)


        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setBuilderExtra(builder)   //如已设置通道则不需要此代码
        }
        if (SettingBean.getInstance().showMessagePlain()) {
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        }
        // Posted under session.id, so a newer message in the same session replaces the previous
        // notification.
        notify(session.id, builder)
    }

    /**
     * Returns true to suppress the notification when there is no message, when the message was
     * sent by this user, for a P2P red-packet tip notice, or when notifications for the session
     * are off, unless the message mentions the user. For example, a muted session with isAtMe 1
     * passes and is notified, while one with isAtMe 0 is dropped.
     */
    fun filter(session: IMSession): Boolean {
        val message = session.message ?: return true
        if (message.isSender) return true
        if (message.messageType === MessageType.MESSAGE_NOTIFICATION_NORMAL && message.messageSubType === MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_RED_PACKET_TIP) {
            return true
        }
        if (!SettingBean.getInstance().needNotify(session.sid)) { //会话通知开关
            if (message.isAtMe == 0) {
                return true
            }
        }
        return false
    }

    private fun confirmReceived(sid: String, lastId: String) {}

}
