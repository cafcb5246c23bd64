/*
 * Keeps a shared, concurrent queue of upload tasks keyed by absolute path and retries them on the
 * default APM handler every 60 seconds. Adding a new file starts the loop if it is idle. Each
 * round reports files that reached the attempt limit to their callback as failures, then uploads
 * the rest. A success goes to the callback, or the file is deleted when there is none. The loop
 * ends when the queue empties.
 */
package com.branoro.agent.common.task.gray

import android.os.Handler
import android.os.SystemClock
import com.branoro.agent.common.ApmEnv
import com.branoro.agent.common.http.UploadFileApi
import com.branoro.agent.common.logger.ApmLog
import com.branoro.agent.common.task.RetryTask
import com.branoro.agent.common.utils.ApmHandlerThread
import com.branoro.agent.common.utils.NetworkUtils
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlin.LazyThreadSafetyMode
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

// 文件上传任务
class UploadFileTaskGray : RetryTask() {
    private val TAG = "Apm.UploadFileTask_grap"
    private val fileApi = UploadFileApi()
    private val tryMaxCount = 5           // 文件上传最大重试次数
    private val firstDelayMillis = 10_000L
    private val allTask = ConcurrentHashMap<String, FileTask>()

    companion object {
        private val task by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { UploadFileTaskGray() }

        @JvmStatic
        fun getInstance() = task
    }

    override val handler: Handler = ApmHandlerThread.getDefaultHandler()

    init {
        delayMillis = 60_000L
    }

    /**
     * Without a network the round is skipped and the loop continues, so uploads wait for the
     * next round.
     */
    override val call: () -> LoopState = round@{
        if (NetworkUtils.getNetworkType() == NetworkUtils.NetworkType.NETWORK_NO) {
            return@round LoopState.Continue
        }
        // Uses >= so a file gets exactly five attempts: its count reaches 5 after the fifth
        // failure, and it is reported and removed on the next round.
        val uploadFail = allTask.filter { it.value.tryCount >= tryMaxCount }
        uploadFail.forEach {
            ApmLog.e(TAG, "The file failed to upload after $tryMaxCount attempts. [${it.value.file.name}]")
            it.value.callback?.upload(false, it.value.file)
        }
        uploadFail.forEach { allTask.remove(it.key) }
        val needRemoveList = mutableListOf<String>()
        allTask.forEach {
            if (uploadFile(it.value.file)) {
                needRemoveList.add(it.key)
                // Only files added without a callback are deleted here; when there is a callback,
                // it receives the file and the file is left in place.
                if (it.value.callback == null) {
                    runCatching {
                        it.value.file.delete()
                        ApmLog.i(TAG, "delete file:${it.value.file.name}")
                    }
                } else {
                    it.value.callback?.upload(true, it.value.file)
                }
            } else {
                it.value.apply {
                    tryCount++
                }
            }
        }
        needRemoveList.forEach {
            allTask.remove(it)
        }
        if (allTask.isEmpty()) LoopState.Terminate else LoopState.Continue
    }

    private fun start() {
        // A running loop already picks up newly added tasks, so start does nothing then. After a
        // Terminate the flag is false, and the next addFile restarts the loop.
        if (running.get()) return
        // 距 eggBrokenTime 不足 firstDelayMillis 时，延迟到满 firstDelayMillis 再开始
        val delay =
            (SystemClock.uptimeMillis() - ApmEnv.getEggBrokenTime()).takeIf {
                it < firstDelayMillis
            }?.let {
                firstDelayMillis - it
            } ?: 0
        ApmLog.i(TAG, "UploadFileTask start with $delay delay !")
        super.startTask(delay)
    }

    private fun uploadFile(file: File): Boolean {
        val resultCode = fileApi.uploadFileSync(file)
        return (resultCode == 0)
            .apply {
                if (this) ApmLog.i(TAG, "File uploaded successfully:${file.name}")
                else ApmLog.e(TAG, "File uploaded FAILED, code = $resultCode  file=${file.name}")
            }
    }

    @JvmOverloads
    fun addFile(file: File, callback: UploadCallback? = null) {
        if (!file.exists() || file.isDirectory) {
            ApmLog.i(TAG, "Adding to the upload queue FAILED. The file is invalid.")
            return
        }
        if (allTask.containsKey(file.absolutePath)) {
            ApmLog.i(TAG, "The file is already in the upload queue.${file.name}")
        } else {
            allTask[file.absolutePath] = FileTask(file, 0, callback)
            ApmLog.i(TAG, "The file has been added to the upload queue.${file.name}")
            start()
        }

    }

    fun addFiles(files: List<File>) {
        files.forEach { addFile(it) }
    }

    data class FileTask(
        val file: File,
        var tryCount: Int,
        var callback: UploadCallback? = null
    )

    /**
     * Invoked on the handler thread with true after a code-0 upload, or with false once the
     * attempt limit is reached.
     */
    interface UploadCallback {
        fun upload(success: Boolean, file: File)
    }

}
