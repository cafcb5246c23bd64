/*
 * Runs as a WorkManager job that asks the MAM service whether a patch exists for this app. It then
 * either rolls back the installed Tinker patch or downloads a new one in the foreground. The
 * download goes through FileDownloader, and doWork bridges its callbacks with a
 * CompletableDeferred that BackgroundDownloadListener completes. A failed check, a failed download
 * or any thrown error returns Result.retry(). A logged-out user returns failure, and every other
 * path returns success. Only one job can be pending or running at a time, because enqueueDownload
 * uses unique work with the KEEP policy.
 */
package com.drarezo.main.update

import android.content.Context
import android.text.TextUtils
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.ForegroundInfo
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.config.rx.transformer.BindingTransformer
import app.update.ui.createDownloadNotification
import com.google.gson.Gson
import com.drarezo.log.MLog
import com.drarezo.mam.MamSdk
import com.drarezo.mam.model.PatchInfo
import com.drarezo.mam.model.PatchResult
import com.drarezo.muc.api.MucSdk
import com.drarezo.tinker.TinkerHotfixObject
import com.branoro.utils.AppUtils
import com.drarezo.util.ToastUtils
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloader
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.rx2.awaitSingle
import java.io.File
import java.util.UUID

class PatchDownloadWorker(private val appContext: Context,
                          params: WorkerParameters) :
        CoroutineWorker(appContext, params) {

    companion object {
        private const val TAG = "PatchDownloadWorker"
        /**
         * Automatic retry count passed to FileDownloader for a single download. It is separate
         * from WorkManager's own retry of the whole job.
         */
        private const val MAX_RETRIES = 3
        private val NOTIFICATION_ID = -989210538
        fun getNotificationId() = NOTIFICATION_ID

        @JvmStatic
        fun enqueueDownload(context: Context): UUID {

            val workRequest = OneTimeWorkRequest.Builder(PatchDownloadWorker::class.java)
                    .addTag(TAG)
                    .build()

            WorkManager.getInstance(context)
                    .beginUniqueWork(
                            TAG,
                            ExistingWorkPolicy.KEEP,
                            workRequest
                    )
                    .enqueue()
            MLog.i("${TAG} download patch request submit")
            return workRequest.id
        }
    }

    private fun createForegroundInfo(notificationId: Int): ForegroundInfo {
        val notification = createDownloadNotification(appContext).build()
        return ForegroundInfo(notificationId, notification)
    }

    override suspend fun doWork(): Result {
        try {
            // Failure rather than retry, so the job is not rescheduled for a logged-out user.
            if(!MucSdk.canLogin()){
                MLog.i("${TAG} download patch failure because user is logout")
                return Result.failure()
            }
            val restClient = MamSdk.restClient()
            val response =restClient
                    .checkPatchForApp("YOUR_APP_KEY", "5.4.0.250410001")
                    .compose(BindingTransformer<com.drarezo.http.result.Result<PatchResult>>())
                    .awaitSingle()
            MLog.i("调用checkPatchForApp")
            // An unsuccessful server answer is treated as temporary, and WorkManager reschedules
            // the job.
            if(!response.isSuccess){
                MLog.i("${TAG} patch check update failed")
                return  Result.retry()
            }
            val patchResult = response.data
            // A rollback happens only when the server reports no patch and a Tinker id is present,
            // meaning a patch is currently applied. With no patch and an empty id, the code falls
            // through to success.
            if(!patchResult.existencePatch && !TextUtils.isEmpty(TinkerHotfixObject.getHotfixProcessor().getTinkerId())){
                if (AppUtils.isApkDebugable(appContext)) {
                    ToastUtils.showShort(appContext, "clearPatch")
                } else {
                    MLog.i("${TAG} clearPatch")
                }
                TinkerHotfixObject.getHotfixProcessor().rollbackPatch()
                return  Result.success()
            }
            val patchInfo:PatchInfo? = patchResult.patchInfo
            patchInfo?.let {
                if (AppUtils.isApkDebugable(appContext)) {
                    ToastUtils.showShort(appContext, Gson().toJson(patchInfo))
                }
                MLog.i("${TAG} patchInfo ${Gson().toJson(patchInfo)}")
                // The download is skipped when the server's patch version equals the current
                // Tinker id. For example, "v2" against an installed "v2" goes straight to success.
                if(!TextUtils.isEmpty(it.appPatchVersion) && it.appPatchVersion != TinkerHotfixObject.getHotfixProcessor().getTinkerId()){
                    val urlPatchAvailable = it.downloadUrl
                    val md5PatchAvailable = it.md5ForPatch
                    // Both values are required, because the URL starts the download and the MD5 is
                    // checked by PatchDownloadListener.completed.
                    if (!urlPatchAvailable.isNullOrEmpty() && !md5PatchAvailable.isNullOrEmpty()) {
                        // Foreground status with a notification is set just before the download,
                        // which can be long-running.
                        val fi = createForegroundInfo(NOTIFICATION_ID)
                        // 设置当前工作为前台工作
                        setForeground(fi)
                        // Suspends until the listener completes the deferred. An exceptional
                        // completion is rethrown here and reaches the catch, which returns retry.
                        val patchDownloadResult = downloadAsync(appContext, it).await()
                        if (!patchDownloadResult) {
                            MLog.i("${TAG} patch download failed")
                            return Result.retry()
                        }
                        MLog.i("${TAG} patch download success")
                    } else {
                        MLog.i("${TAG} patch downloadUrl or md5ForPatch is empty")
                    }
                }
            }
            return Result.success();
        }catch (error: Throwable){
            MLog.i("${TAG} patch download error: $error" )
            return  Result.retry()
        }
    }

    /**
     * Adapts the download callbacks to a CompletableDeferred. completed yields true or false, and
     * error completes it exceptionally. It is built with the same context and PatchInfo twice:
     * once for itself and once for the base class.
     */
    private class BackgroundDownloadListener(
            private val deferred: CompletableDeferred<Boolean>,
            private val hostContext: Context,
            private val hostInfo: PatchInfo,
            context: Context,
            patchInfo: PatchInfo,
    ) : PatchDownloadListener(context, patchInfo) {

        override fun paused(task: BaseDownloadTask, soFarBytes: Long, totalBytes: Long) {
            super.paused(task, soFarBytes, totalBytes)
            MLog.i("${TAG} patch background download paused")
        }

        override fun completed(task: BaseDownloadTask) {
            // The base class runs first, so the MD5 check and any deletion have happened before
            // existence is tested. A kept file gives true, and a deleted file gives false.
            super.completed(task)
            // 校验失败时基类会删除文件，此时视为下载失败
            deferred.complete(File(task.targetFilePath).exists())
        }

        /**
         * The base implementation is empty, so not calling super changes nothing.
         */
        override fun pending(task: BaseDownloadTask, soFarBytes: Long, totalBytes: Long) {
            MLog.i("${TAG} patch background download pending")
        }

        override fun error(task: BaseDownloadTask, e: Throwable) {
            super.error(task, e)
            // This makes await in doWork throw the download error.
            deferred.completeExceptionally(e)
        }
    }

    private fun downloadAsync(context: Context, patchInfo: PatchInfo): Deferred<Boolean> {
        val deferred = CompletableDeferred<Boolean>()
        // Before the download starts, the patch is recorded as the startup patch, which stores the
        // PatchInfo that MxPatchListener later reads on install.
        val listener = BackgroundDownloadListener(
                deferred,
                context,
                patchInfo,
                context,
                patchInfo
        )

        // 初始化时需要标记补丁开始使用
        listener.recordStartupPatch()

        // 构建下载任务
        val downloadTask = FileDownloader.getImpl()
                .create(patchInfo.downloadUrl)
                .setAutoRetryTimes(MAX_RETRIES)
                .setListener(listener)

        // 绑定协程取消逻辑
        deferred.invokeOnCompletion {
            // This only acts when the deferred itself is cancelled, and it then pauses the
            // download. Normal or exceptional completion leaves the task alone.
            if (deferred.isCancelled) {
                downloadTask.pause()
            }
        }

        // Starts the download only after the listener and the cancel hook are attached, so no
        // callback can arrive before they exist.
        downloadTask.start()
        MLog.i("开始下载补丁包" + patchInfo.downloadUrl)
        return deferred
    }

}
