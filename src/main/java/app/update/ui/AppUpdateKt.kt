package app.update.ui

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.ContextThemeWrapper
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.work.WorkManager
import com.drarezo.base.BaseApplication
import com.branoro.utils.AppUtils
import com.drarezo.util.ResUtils
import com.drarezo.util.SDCardUtils
import com.branoro.connect.R
import com.branoro.map.sdk.model.VersionInfo
import com.branoro.map.sdk.rest.result.CheckUpdate
import java.io.File
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

const val updateDialogTimestampKey = "updateDialogTimestamp"

const val pathExtraKey = "path"
const val forceUpdateKey = "forceUpdate"


val updateNotificationId = -1244761671

const val showDialogKey = "showDialog"
const val versionInfoKey= "versionInfo"
const val forceRequestKey= "forceRequest"
const val alwaysShowKey= "alwaysShow"
const val onlyShowKey= "onlyShow"
const val appUpdateTag = "AppUpdate"

const val versionUpdateIntervalKey = "app_version_update_interval"
const val startTimeKey = "startTime"
const val endTimeKey = "endTime"
const val intervalKey = "interval"

@RequiresApi(Build.VERSION_CODES.O)
fun createDownloadNotificationChannel(context: Context) {
    // This channel id must stay equal to the one built in createDownloadNotification and
    // getDownloadChannelId, or notifications post to a missing channel.
    val id = context.packageName + ".file.download"
    val name = context.getString(R.string.p_main_file_download_channel_name)
    val channel = NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW)
    channel.description = name
    val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    notificationManager.createNotificationChannel(channel)
}

/**
 * Without onCancelId no cancel action is added. The title defaults to the formatted app-name
 * string.
 */
fun createDownloadNotification(context: Context, onCancelId: UUID? = null, title: String? = null): NotificationCompat.Builder {
    val notificationTitle = title ?: context.getString(
        R.string.p_main_app_download_notification_title_format,
        AppUtils.getAppName(context)
    )
    val notification = NotificationCompat.Builder(context, context.packageName + ".file.download")
            .setContentTitle(notificationTitle)
            .setTicker(notificationTitle)
            .setSmallIcon(getStatusIconResId(context))
            .setOngoing(true)
    // The cancel action cancels the WorkManager work with this id.
    if (null != onCancelId) {
        val cancelIntent = WorkManager.getInstance(context).createCancelPendingIntent(onCancelId)
        val actionName = context.getString(android.R.string.cancel)
        notification.addAction(android.R.drawable.ic_delete, actionName, cancelIntent)
    }
    // Channels exist only from API 26. Creating an existing channel again is harmless, so this
    // runs on every build.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        createDownloadNotificationChannel(context)
    }
    return notification
}

fun getDownloadChannelId(context: Context): String {
    return context.packageName + ".file.download"
}

/**
 * The icon is read from the appStatusIcon attribute of the AppStyle theme, not from the caller's
 * theme.
 */
fun getStatusIconResId(context: Context): Int {
    return ResUtils.getAttrResId(
        ContextThemeWrapper(context, R.style.AppStyle),
        com.exmidea.R.attr.appStatusIcon
    )
}


val installNotificationId = -989210538

fun getUpdateApkFile(
    context: Context,
    versionInfo: VersionInfo
): File {

    // The file name depends only on versionInfo.version, so one version always maps to one file. A
    // stale or partial file with that name is reused.
    val path = "com_branoro_out_css_v${versionInfo.version}.apk"
    // External cache is used when the SD card is available, internal cache otherwise. The same
    // check must give the same result between download and install lookups.
    val storage = if (SDCardUtils.isSDCardEnable(context)) {
        File(context.externalCacheDir, path)
    } else {
        File(context.cacheDir, path)
    }
    return storage
}

fun CheckUpdate.hasNewVersion(): Boolean {
    val newest = latestVersion
    // Compares buildNo, not the version name, against the installed version code; an equal build
    // is not new.
    return newest.buildNo > AppUtils.getVersionCode(BaseApplication.getInstance())
}
/**
 * Starts as null until a check result is published. Readers use the read-only view below.
 */
val checkUpdateMutableFlow = MutableStateFlow<CheckUpdate?>(null)
public val checkUpdateStateFlow: StateFlow<CheckUpdate?> = checkUpdateMutableFlow.asStateFlow()

public fun startInstallActivity(context: Context, path: String, forceUpdate: Boolean) {
    // Implicit action built from the package name; an activity with a matching intent filter must
    // exist, or startActivity throws.
    val intent = Intent(context.packageName + ".app.install")
    intent.putExtra(pathExtraKey, path)
    intent.putExtra(forceUpdateKey, forceUpdate)
    // Needed because the context may not be an Activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(intent)
}

/**
 * True only means the file exists; it is not checked for size or completeness.
 */
public fun isApkDownloaded(context: Context, versionInfo: VersionInfo): Boolean {
    val file = getUpdateApkFile(context = context, versionInfo = versionInfo)
    return file.exists()
}
