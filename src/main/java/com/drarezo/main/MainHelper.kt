/*
 * Coordinates app-level reactions to login, kick, update and data-erase events for the main
 * screen. Companion helpers react to IM status codes, log out in the background and then show a
 * status dialog through KickedAction or MucFailedAction, and start MainActivity. The singleton
 * instance registers on EventBus, and a login event with MainActivity on top triggers an update
 * check, a one-time notification prompt and a data-erase query. A forced update downloads behind a
 * loading dialog; otherwise it downloads in the background with UploadListener notifications.
 * Progress events drive the tips dialog text and the final install.
 */
package com.drarezo.main

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.preference.PreferenceManager
import android.view.ContextThemeWrapper
import android.view.View
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.display.ActivityTracker
import app.core.download.FileDownloadClient
import app.lifecycle.AppHost
import app.lifecycle.AppLifecycleCallbacks
import app.update.task.DownloadListener
import app.update.task.DownloadTask
import com.liulishuo.filedownloader.exception.FileDownloadOutOfSpaceException
import com.drarezo.base.BaseActivity
import com.drarezo.base.annotation.McAspect
import com.drarezo.http.result.Result
import com.drarezo.http.rx.McObserver
import com.drarezo.im.api.type.ImResponseCode
import com.drarezo.im.api.type.StatusCode
import com.drarezo.log.MLog
import com.drarezo.main.activity.MainActivity
import com.drarezo.main.event.MucFailedEvent
import com.drarezo.mam.MamSdk
import com.drarezo.me.activity.AboutActivity
import com.drarezo.muc.api.MucSdk
import com.drarezo.notification.V5NotificationHelper
import com.drarezo.start.activity.LoginActivity
import com.branoro.utils.AppUtils
import com.drarezo.util.PushUtil
import com.drarezo.util.ResUtils
import com.drarezo.util.ToastUtils
import com.branoro.ConnectApplication
import com.branoro.bean.ChatBean
import com.branoro.bean.ConfigBean
import com.branoro.bean.ErrorTipBean
import com.branoro.bean.SettingBean
import com.branoro.commonui.CommonApplication
import com.branoro.common.sdk.util.DeviceInfoUtil
import com.branoro.common.sdk.util.URL
import com.branoro.connect.R
import com.branoro.events.AidlLoginFailedEvent
import com.branoro.events.McLoginEvent
import com.branoro.fragment.McDialogFragment
import com.branoro.map.sdk.event.MdEvent
import com.branoro.map.sdk.rest.result.CheckUpdate
import com.branoro.map.sdk.rest.result.DataEraseInfo
import com.branoro.map.sdk.rest.result.MapObserver
import com.branoro.type.MainFromType
import com.branoro.utils.AppUtil
import com.branoro.widget.UpdateAppDialog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.schedulers.Schedulers
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainHelper(var context: Context) {

    /**
     * Each constructed instance registers itself; getInstance creates at most one, so going
     * through it keeps a single EventBus registration.
     */
    init {
        EventBus.getDefault().register(this)
    }

    companion object {
        /**
         * Static AspectJ join-point descriptor for isUpDateActivity, built once and combined with
         * each call's target and argument by makeJP.
         */
        private val ajc_tjp_isUpDateActivity: org.aspectj.lang.JoinPoint.StaticPart = org.aspectj.runtime.reflect.Factory("MainHelper.kt", MainHelper::class.java)
            .makeSJP("method-execution", org.aspectj.runtime.reflect.Factory("MainHelper.kt", MainHelper::class.java)
                .makeMethodSig("1", "isUpDateActivity", "com.drarezo.main.MainHelper", "android.app.Activity",
                    "activity", "", "boolean"), 325)

        /**
         * Volatile plus the synchronized re-check in getInstance gives double-checked lazy
         * creation; the instance holds only the application context, so the static reference does
         * not retain an activity.
         */
        @SuppressLint("StaticFieldLeak")
        @kotlin.jvm.Volatile
        private var sMainHelper: MainHelper? = null

        /**
         * The context is used only on the first call; later calls return the existing instance
         * whatever context they pass.
         */
        fun getInstance(context: Context): MainHelper {
            if (sMainHelper == null) {
                synchronized(MainHelper::class) {
                    if (sMainHelper == null) sMainHelper = MainHelper(context.applicationContext)
                }
            }
            return sMainHelper!!
        }

        /**
         * On success it reloads the client settings cache, initializes chat state and registers
         * push. On disconnect it unregisters push. LOGIN_FAILED is ignored, and any other code is
         * only logged.
         */
        fun handleImResult(app: ConnectApplication, statusCode: StatusCode) {
            val ctx = app.baseContext
            when (statusCode) {
                StatusCode.LOGIN_SUCCESS -> { // 登录成功
                    SettingBean.getInstance().reloadClientCache()
                    ChatBean.init()
                    PushUtil.register(ctx)
                }
                StatusCode.LOGIN_FAILED -> {

                }
                StatusCode.KICKED -> { //被踢提示
                    // Only the IM_1002 kick code is acted on; any other kicked code does nothing.
                    if (statusCode.code == ImResponseCode.IM_1002.code) {
                        MLog.d("onImResult kicked")
                        val text = ErrorTipBean.getErrMsg(ctx, statusCode)
                        // Both branches show the kicked dialog; the background branch also posts a
                        // notification that opens LoginActivity.
                        if (app.isAppBackground) { // 后台自己启动提示通知
                            val title = ctx.getString(android.R.string.dialog_alert_title)
                            // The id comes from the title string, so a later kick notification
                            // with the same title replaces the earlier one instead of stacking.
                            val notificationId = title.hashCode()
                            V5NotificationHelper.getInstance(ctx).notify(notificationId, buildKickedNotification(ctx, V5NotificationHelper.getOtherChannelId(ctx), notificationId, title, text))
                            showKickedDialog(statusCode)
                        } else {
                            showKickedDialog(statusCode)
                        }
                    }
                }
                StatusCode.DISCONNECT -> { //断开链接
                    PushUtil.unregister(ctx)
                }
                else -> {
                    MLog.d("onImResult {" + statusCode.code + "}")
                }
            }
        }

        /**
         * Maps the two cached message preferences onto notification defaults. Both on gives
         * DEFAULT_ALL, and one on gives only sound or only vibration. Both off leaves only lights.
         */
        private fun applySoundAndVibration(builder: NotificationCompat.Builder) {
            val sound = SettingBean.getInstance().isMessageVoiceEnableByCacheInfo
            val vibrate = SettingBean.getInstance().isMessageVibrateEnableByCacheInfo
            if (sound && vibrate) {
                builder.setDefaults(Notification.DEFAULT_ALL)
            } else if (sound) {
                builder.setDefaults(Notification.DEFAULT_SOUND)
            } else if (vibrate) {
                builder.setDefaults(Notification.DEFAULT_VIBRATE)
            } else {
                builder.setDefaults(Notification.DEFAULT_LIGHTS)
            }
        }

        private fun buildKickedNotification(context: Context, channelId: String, notificationId: Int, title: String, text: String): NotificationCompat.Builder {
            val sdkVersion = Build.VERSION.SDK_INT
            // toInt keeps the low 32 bits of the millisecond clock, so PendingIntents made at
            // different moments get different request codes.
            val requestCode = System.currentTimeMillis().toInt()

            val intent = LoginActivity.intent(context).build()
            // LoginActivity receives the notification id and a kicked flag through these extras.
            intent.putExtra("notificationId", notificationId)
            intent.putExtra("kicked", true)
            val contentIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE)
            val builder = NotificationCompat.Builder(context, channelId)
                    // 必须设置图标
                    .setSmallIcon(com.drarezo.pay.R.drawable.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setTicker(text)
                    .setContentIntent(contentIntent)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            // Before Android O the builder's defaults decide sound and vibration, so the user's
            // preferences replace the DEFAULT_ALL set above; from O on the channel governs them.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                applySoundAndVibration(builder)
            }
            return builder
        }

        /**
         * Same launch as startMainActivity, with FLAG_ACTIVITY_CLEAR_TASK set on the intent.
         */
        fun restartMainActivity(activity: BaseActivity<*>) {
            val intent = Intent(activity, MainActivity::class.java)
            intent.putExtra("from", MainFromType.MAIN)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
            activity.startActivity(intent)
        }

        fun finishActivitiesExceptLogin(){
            // Every tracked activity that is not a LoginActivity is finished, leaving any login
            // screen in place.
            ActivityTracker.getActivities().forEach {
                if(it !is LoginActivity){
                    it.finish()
                }
            }
        }

        fun showKickedDialog(statusCode: StatusCode) {
            // Nothing happens when the top activity is missing or is not a BaseActivity, since the
            // dialog needs its fragment manager.
            val topActivity = ActivityTracker.getTopActivity()
            if (topActivity is BaseActivity<*>) {
                @Suppress("UNCHECKED_CAST")
                showStatusDialog(topActivity as BaseActivity<ConnectApplication>, statusCode)
            }
        }

        fun startMainActivity(activity: BaseActivity<*>) {
            val intent = Intent(activity, MainActivity::class.java)
            intent.putExtra("from", MainFromType.MAIN)
            activity.startActivity(intent)
        }

        fun startMainWithStatus(context: Context, statusCode: StatusCode) {
            val intent = Intent(context, MainActivity::class.java)
            // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK; an
            // activity context keeps the current task.
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            intent.putExtra("kicked", statusCode)
            context.startActivity(intent)
        }

        /**
         * Runs LogoutTask on the app thread pool and delivers on the main thread; ErrorLogger logs
         * errors, which still reach the subscriber.
         */
        fun logoutInBackground(): Observable<String> = Observable.fromCallable(LogoutTask)
                .subscribeOn(AppUtil.appPool())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(ErrorLogger)

        fun handleMucFailed( activity: BaseActivity<ConnectApplication>, event: MucFailedEvent) {
            // Removing the sticky event stops it from being delivered again to later subscribers.
            EventBus.getDefault().removeStickyEvent(event)
            EventBus.getDefault().post(AidlLoginFailedEvent())
            // doFinally runs MucFailedAction whether logout completes or fails; the empty error
            // callback keeps a failure from reaching RxJava's global error handler.
            logoutInBackground().doFinally(MucFailedAction(activity, event)).subscribe({ }, { })
        }

        fun showStatusDialog(activity: BaseActivity<ConnectApplication>, statusCode: StatusCode) {
            // Loading is shown before the background logout; KickedAction hides the tips dialog
            // when doFinally runs it.
            activity.showLoading(false)
            logoutInBackground().doFinally(KickedAction(activity, statusCode)).subscribe({ }, { })
        }

        fun showReconnectDialog(activity: BaseActivity<ConnectApplication>, statusCode: StatusCode) {
            activity.hideTipsDialog()
            val errorMsg = ErrorTipBean.getErrMsg(activity, statusCode)
            // The back stack is unwound to MainActivity before the dialog is built on the given
            // activity.
            ConnectApplication.getInstance().goBackToActivity(MainActivity::class.java)

            val dialog = AlertDialog.Builder(activity)
                    .setMessage(errorMsg)
                    .setPositiveButton(R.string.reconnect, AutoLoginListener)
                    .setNegativeButton(android.R.string.cancel, NoOpClickListener)
                    .setCancelable(false)
                    .create()
            if (null != dialog) {
                McDialogFragment.newInstance(dialog).apply {
                    isCancelable = false
                }.show(activity.supportFragmentManager)
            }
        }

        /**
         * Receives whether a newer version is known after a successful update check; it is not
         * called on failure or when the filter drops the result.
         */
        interface UpdateCheckCallback {
            fun onResult(newUpdate: Boolean)
        }
    }


    /**
     * Asks the MAM server for pending data-erase orders for this device id and app key. A
     * non-empty list stores the first order's id under DataErase and logs out. It then posts
     * LogoutEvent, hides the tips dialog and finishes the activity. An empty or null list, or any
     * failure, does nothing.
     */
    private fun checkForDataErase(activity: BaseActivity<ConnectApplication>) {
        MamSdk.restClient()
                .waitingExecute(DeviceInfoUtil.getDeviceId(activity), MucSdk.appKey())
                .subscribeOn(Schedulers.io())
                .compose(activity.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : McObserver<Result<List<DataEraseInfo>>>(activity) {
                    override fun onSuccess(t: Result<List<DataEraseInfo>>) {
                        if (t.data != null && !t.data.isEmpty()) {
                            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("DataErase", t.data[0].id).apply()
                            activity.showLoading()
                            CommonApplication.getApp().logout()
                                    .doFinally(object : Action {
                                        override fun run() {
                                            EventBus.getDefault().post(com.branoro.map.sdk.event.LogoutEvent())
                                            activity.hideTipsDialog()
                                            activity.finish()
                                        }
                                    }).subscribe()
                        }
                    }

                    // Failures are swallowed: neither onFailed nor report does anything.
                    override fun onFailed(e: Throwable) {
                    }

                    override fun report(context: Context, e: Throwable) {
                    }
                })
    }


    /** StatusBarAspect's around advice answers in its place (post-weave form): the web screens count too. */
    @McAspect
    fun isUpDateActivity(activity: Activity): Boolean {
        // makeJP pairs the static descriptor with this instance and the activity argument, and the
        // aspect's answer is returned as is.
        return app.aspect.StatusBarAspect.getInstance().isUpdateActivity(
            org.aspectj.runtime.reflect.Factory.makeJP(ajc_tjp_isUpDateActivity, this, this, activity) as org.aspectj.lang.ProceedingJoinPoint)
    }

    private fun isUpDateActivityBody(activity: Activity): Boolean {
        return activity is MainActivity || activity is AboutActivity
    }

    /**
     * 弹出更新对话框
     * @param activity
     * @param update
     */
    fun showUpdateDialog(activity: BaseActivity<ConnectApplication>, update: CheckUpdate) {
        // Nothing is shown unless the cached app version exists and reports a newer version;
        // checkUpdate refreshes that cache just before calling here.
        if (MamSdk.appVersion() != null && MamSdk.appVersion().hasNewVersion()) {
            // 标记更新对话框已弹出，避免重复检查更新
            if (activity is MainActivity) {
                // Only MainActivity tracks the flag; checkUpdate uses it to skip further checks
                // while the dialog is up.
                updateDialogShowing = true
            }
            // The message is the formatted version string, followed by the release notes on a new
            // line.
            val update_activity = String.format(activity.getString(R.string.tips_version_update), MamSdk.appVersion().version) + "\n" + MamSdk.appVersion().releaseNote
            val dialogBuilder = UpdateAppDialog.Builder(activity)
            dialogBuilder.setTitle("服务Acme版本更新")
                    .setContent(update_activity)
                    .setOnCancelListener(DialogInterface.OnCancelListener {
                        if (activity is MainActivity) {
                            updateDialogShowing = false
                        }
                    })
                    .setPositiveButton(null, View.OnClickListener { downloadUpdate(activity, update) })
                    .setForceUpdate(update.latestVersion.isForceUpdate)
            val dialog = dialogBuilder.create()
            McDialogFragment.newInstance(dialog).apply {
                isCancelable = true
            }.show(activity.supportFragmentManager, "sd")
        }
    }


    /**
     * 下载更新包
     * @param activity
     * @param update
     */
    private fun downloadUpdate(activity: BaseActivity<ConnectApplication>, update: CheckUpdate) {
        // The file name embeds the version, so each release downloads to its own APK under the
        // cache path.
        val saveFileName = "com_acme_out_css_v" + MamSdk.appVersion().version + ".apk"
        val latestVersion = update.latestVersion
        // A forced update runs the MAM task behind a loading dialog that blocks back and outside
        // taps. Otherwise the file downloads in the background while UploadListener posts
        // notifications.
        if (latestVersion.isForceUpdate) {
            MamSdk.getUpdateAppTask(MamSdk.appVersion().bundle, URL.CACHE_PATH, saveFileName).apply {
                activity.showLoading(activity.getString(R.string.p_main_downloading_no_percent), false) //屏蔽返回键和外部点击，限制用户取消请求
            }.start()
        } else {
            val path = URL.CACHE_PATH + File.separator + saveFileName
            val queue = FileDownloadClient.getInstance().createTask(MamSdk.appVersion().bundle, path, UploadListener(activity.applicationContext))
            queue.setPriority(3).start()
        }
    }

    /**
     * 版本号超过三段时只取前三段
     */
    fun getVersionName(): String {
        val parts = MamSdk.appVersion().version.split(Regex("\\.")).dropLastWhile { it.isEmpty() }.toTypedArray()
        var version = MamSdk.appVersion().version
        if (parts.size > 3) {
            version = parts[0] + "." + parts[1] + "." + parts[2]
        }
        return version
    }


    /**
     * Deferred installer that is registered as an app lifecycle callback when a download finishes
     * in the background. On the next foreground it launches the install screen, then unregisters
     * itself so it fires once.
     */
    class AppForegroundInstaller(private val appContext: AppHost, private val filePath: String) : AppLifecycleCallbacks {
        fun installApk() {
            // The install screen is reached by an implicit intent whose action is the package name
            // plus .app.install; NEW_TASK is needed because it starts from the application
            // context.
            val action = appContext.applicationContext.packageName + ".app.install"
            val context = appContext.applicationContext
            val installer = Intent(action)
            installer.putExtra("path", filePath)
            installer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(installer)
            appContext.unregisterMcAppCallbacks(this)
        }

        override fun onAppStartup() {
            //nothing
        }

        override fun onAppForeground(activityName: String, invisibleInterval: Long) {
            installApk()
        }

        override fun onAppBackground(activeInterval: Long) {
            //nothing
        }
    }


    /**
     * 显示 通知关闭的提示
     */
    private fun showNotificationDisabledTips(activity: Activity) {
        // The prompt appears only while notifications are off and the one-time flag is unset. The
        // flag is written before showing, so this code will not show the prompt again however it
        // is closed.
        if (!NotificationManagerCompat.from(activity).areNotificationsEnabled() && !ConfigBean.getInstance().getBoolean("user_show_notification_disable_tips")) {
            // 消息静音 用户只提示一次
            ConfigBean.getInstance().config("user_show_notification_disable_tips", true)
            AlertDialog.Builder(activity).setCancelable(false)
                    .setTitle(android.R.string.dialog_alert_title)
                    .setMessage(R.string.mc_show_notification_disable_tips)
                    .setPositiveButton(R.string.go_setting, SettingsClickListener(activity))
                    .setNegativeButton(android.R.string.cancel, CloseDialogListener)
                    .show()
        }
    }

    /**
     * Sticky, so a login event posted before this helper registered is still delivered; priority 6
     * orders it ahead of lower-priority subscribers. Only a MainActivity on top triggers the
     * update check, notification prompt and data-erase query, but the log line runs for every
     * event, successful or not.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 6, sticky = true)
    fun onEvent(e: McLoginEvent) {
        val activity = ActivityTracker.getTopActivity()
        if (activity is MainActivity) {
            @Suppress("UNCHECKED_CAST")
            activity as BaseActivity<ConnectApplication>
            checkUpdate(activity, null, true)
            showNotificationDisabledTips(activity)
            checkForDataErase(activity)
        }
        MLog.d("MainHelper McLoginEvent success: ${e.isSuccess}")
    }

    /**
     * Read by the background filter in checkUpdate and written on the main thread.
     */
    private var updateDialogShowing = false


    /**
     * Fetches update info on IO and filters out failures and null data; for MainActivity it also
     * drops the result while an update dialog is already showing. On the main thread it refreshes
     * the cached version, optionally shows the dialog, then tells the callback whether a newer
     * version exists. Failures do nothing.
     */
    fun checkUpdate(activity: BaseActivity<ConnectApplication>, callback: UpdateCheckCallback?, showUpdateDialog: Boolean) {
        MamSdk.restClient()
                .checkUpdate()
                .subscribeOn(Schedulers.io())
                .filter { result ->
                    if (activity is MainActivity) {
                        return@filter result.isSuccess && result.data != null && !updateDialogShowing
                    } else {
                        return@filter result.isSuccess && result.data != null
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.bindToLifecycle())
                .subscribe(object : MapObserver<Result<CheckUpdate>>() {
                    override fun onSuccess(t: Result<CheckUpdate>) {
                        MamSdk.refreshAppVersion(t.data.latestVersion)
                        if (showUpdateDialog) {
                            showUpdateDialog(activity, t.data)
                        }
                        callback?.onResult(MamSdk.appVersion() != null && MamSdk.appVersion().hasNewVersion())
                    }

                    override fun onFailed(e: Throwable) {
                        //如果是后台检查更新 就不需要提示
                    }
                })
    }


    /**
     * Drives the update progress UI on the top activity if isUpDateActivity accepts it. A progress
     * of Integer.MIN_VALUE means failure and shows an error tip, with a disk-space message for
     * FileDownloadOutOfSpaceException. Values up to 100, including -1, rewrite the tips dialog
     * text. Anything above 100 means finished and hands event.path to the APK installer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MdEvent.RefreshAppUpdateProgressEvent) {
        val activity = ActivityTracker.getTopActivity() //获取当前活在屏幕上的页面
        if (activity != null) {
            if (isUpDateActivity(activity)) {
                @Suppress("UNCHECKED_CAST")
                activity as BaseActivity<ConnectApplication>
                if (event.progress == Integer.MIN_VALUE) {
                    if (event.throwable is FileDownloadOutOfSpaceException) {
                        activity.showTips(3, activity.getString(R.string.p_main__error_no_disk_space))
                    } else {
                        activity.showTips(3, event.throwable?.message)
                    }
                } else if (event.progress <= 100) {
                    // The pipeline keeps only an McTipsDialogDelegate, finds its dialog_tip
                    // TextView, then sets the progress text on the main thread; with any other
                    // delegate nothing is updated.
                    Observable.just(activity.dialogDelegate)
                            .filter(TipsDialogFilter)
                            .map(DialogTextFinder(activity))
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnNext(ProgressTextUpdater(event, activity, activity))
                            .subscribe()
                } else {
                    activity.hideTipsDialog()
                    AppUtils.installApk(activity, event.path,
                            activity.getString(com.branoro.wrap.R.string.need_install_permission),
                            activity.getString(com.branoro.wrap.R.string.install_setting),
                            activity.getString(android.R.string.cancel))
                }
            }
        }
    }


    /**
     * 更新下载过程中的消息通知并实时更新进度
     */
    class UploadListener constructor(context: Context) : DownloadListener() {
        /**
         * Notifications are keyed by task.id, so each progress update replaces the previous one
         * and cancel removes it.
         */
        private val notificationManager: NotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        private val context: Context = context
        /**
         * On O and above every notification goes to this channel, which init creates with low
         * importance.
         */
        private val channelId = context.packageName + ".file.download"
        private val smallIconResId: Int

        init {
            // The small icon is resolved from the appStatusIcon attribute of the AppStyle theme.
            smallIconResId = ResUtils.getAttrResId(ContextThemeWrapper(context, R.style.AppStyle), com.exmidea.R.attr.appStatusIcon)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channelName = context.getString(R.string.p_main_file_download_channel_name)
                createChannel(channelId, channelName)
            }
        }

        override fun warn(task: DownloadTask) {

        }

        /**
         * A paused task removes its progress notification.
         */
        override fun paused(task: DownloadTask, soFar: Long, total: Long) {
            //cancel
            cancelNotification(task)
        }

        override fun progress(task: DownloadTask, soFar: Long, total: Long) {
            showProgressNotification(task, soFar, total)
        }

        /**
         * A pending task only shows a toast with the background-update tip.
         */
        override fun pending(task: DownloadTask, soFar: Long, total: Long) {
            ToastUtils.showShort(context, context.getString(R.string.p_main_background_update_tips))
        }

        override fun error(task: DownloadTask, e: Throwable?) {
            showFailedNotification(task)
        }

        override fun completed(task: DownloadTask) {
            cancelNotification(task)
            // The context must be an AppHost; downloadUpdate passes the application context, so
            // the application class has to implement it. In the background the install waits for
            // the next foreground through AppForegroundInstaller; otherwise it starts now.
            val appContext = context as AppHost
            val installer = AppForegroundInstaller(appContext, task.path)
            if (appContext.isAppBackground) { // install latter
                appContext.registerMcAppCallbacks(installer)
            } else {
                installer.installApk()
            }
        }

        private fun showProgressNotification(task: DownloadTask, soFar: Long, total: Long) {
            val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationCompat.Builder(context, channelId)
            } else {
                // Before O there are no channels, so the builder itself gets lights only and
                // minimum priority.
                NotificationCompat.Builder(context)
                        .setDefaults(Notification.DEFAULT_LIGHTS)
                        .setPriority(NotificationCompat.PRIORITY_MIN)
            }
            builder.setSmallIcon(smallIconResId)
            builder.setContentTitle(task.filename)
            // Example: 512 of 2048 bytes gives 25. A negative total marks the bar indeterminate,
            // so the computed value is not shown.
            val progress = (soFar * 100.0 / total).toInt()
            builder.setProgress(100, progress, total < 0)
            notificationManager.notify(task.id, builder.build())
        }

        private fun cancelNotification(task: DownloadTask) {
            notificationManager.cancel(task.id)
        }


        private fun showFailedNotification(task: DownloadTask) {
            val builder: NotificationCompat.Builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationCompat.Builder(context, channelId)
            } else {
                NotificationCompat.Builder(context)
                        .setDefaults(Notification.DEFAULT_LIGHTS)
                        .setPriority(NotificationCompat.PRIORITY_MIN)
            }
            builder.setContentTitle(task.filename)
            builder.setSmallIcon(smallIconResId)
            builder.setContentText(context.getString(R.string.p_main_upload_download_failed))
            notificationManager.notify(task.id, builder.build())
        }


        @RequiresApi(api = Build.VERSION_CODES.O)
        fun createChannel(channelId: String, channelName: String) {
            val notificationChannel = NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_LOW)

            notificationChannel.description = channelName
            notificationManager.createNotificationChannel(notificationChannel)
        }

    }


}
