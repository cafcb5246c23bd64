/*
 * Queues files by absolute path and, as a single shared RetryTask on the default APM handler,
 * retries uploading them every 30 seconds. Adding a file only enqueues it; startTask runs the
 * loop. Each round does nothing while offline, drops files past the failure limit and deletes
 * files whose upload returned code 0. The loop ends once the queue is empty.
 */
package com.branoro.agent.common.task

import android.os.Handler
import com.branoro.agent.common.http.UploadFileApi
import com.branoro.agent.common.logger.ApmLog
import com.branoro.agent.common.utils.ApmHandlerThread
import com.branoro.agent.common.utils.NetworkUtils
import java.io.File
import kotlin.LazyThreadSafetyMode
import kotlin.jvm.JvmStatic

// 文件上传任务
class UploadFileTask : RetryTask() {
    private val TAG = "Apm.UploadFileTask"
    private val fileApi = UploadFileApi()
    private val tryMaxCount = 3           // 文件上传最大重试次数
    /**
     * Maps each absolute path to its file and failed-upload count. Keying by path is what makes
     * re-adding the same file a no-op.
     */
    private val allFile = mutableMapOf<String, Pair<File, Int>>()

    companion object {
        private val task by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { UploadFileTask() }

        @JvmStatic
        fun getInstance() = task
    }

    init {
        delayMillis = 30_000
    }

    override val handler: Handler = ApmHandlerThread.getDefaultHandler()

    /**
     * When there is no network, the round is skipped and Continue is returned so it runs again
     * later.
     */
    override val call: () -> LoopState = call@{
        if (NetworkUtils.getNetworkType() == NetworkUtils.NetworkType.NETWORK_NO) {
            return@call LoopState.Continue
        }
        val iterator = allFile.entries.iterator()

        while (iterator.hasNext()) {
            val entry = iterator.next()
            // 文件上传失败次数达到 n 次，废弃该文件。
            if (entry.value.second > tryMaxCount) {
                // The count only exceeds 3 after four failed attempts (counts 0 to 3), so a file
                // is dropped on its fifth round without another try.
                iterator.remove()
                continue
            }
            if (uploadFile(entry.value.first)) {
                iterator.remove()
            } else {
                entry.setValue(Pair(entry.value.first, entry.value.second + 1))
            }
        }
        if (allFile.isEmpty()) LoopState.Terminate else LoopState.Continue
    }

    private fun uploadFile(file: File): Boolean {
        val resultCode = fileApi.uploadFileSync(file)
        return if (resultCode == 0) {
            // A failing delete or log call is swallowed, so the upload still counts as a success
            // and the entry leaves the queue.
            runCatching {
                file.delete()
                ApmLog.i(TAG, "File uploaded successfully, delete file:${file.name}")
            }
            true
        } else false
    }

    fun addFile(file: File): UploadFileTask {
        if (!file.exists() || file.isDirectory) {
            ApmLog.i(TAG, "不能是文件夹或者文件不存在")
            return this
        }
        if (allFile.containsKey(file.absolutePath)) {
            ApmLog.i(TAG, "文件已经在队列中")
            return this
        } else {
            allFile[file.absolutePath] = Pair(file, 0)
        }
        return this
    }

    fun addFiles(files: List<File>): UploadFileTask {
        files.forEach { addFile(it) }
        return this
    }

}
