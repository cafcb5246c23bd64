/*
 * Bridges a download task's lifecycle callbacks onto an RxJava FlowableEmitter of PatchEvent, so
 * one subscriber sees an init event, progress events and then an outcome. A finished download
 * sends a completed event with the saved file's path and length, then ends the stream normally. A
 * pause is reported as a failed event followed by normal completion, not as an error. An error
 * deletes the partly written file and fails the stream.
 */
package app.update.patch

import app.filedownloader.AbstractDownloadListener
import app.filedownloader.FileDownloaderManager
import com.drarezo.log.MLog
import com.drarezo.util.FileUtils
import com.branoro.update.entity.PatchEvent
import com.liulishuo.filedownloader.BaseDownloadTask
import io.reactivex.FlowableEmitter

internal class PatchDownloadListener(private val fileUrl: String,
 private val emitter: FlowableEmitter<PatchEvent>,
    private val filePath: String) : AbstractDownloadListener() {

  override fun pending(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
    MLog.d("$fileUrl download pending")
    emitter.onNext(PatchEvent.forInit())
  }

  override fun started(task: BaseDownloadTask?) {
    super.started(task)
    MLog.d("$fileUrl download started")
    emitter.onNext(PatchEvent.forProgress(0L, 1L))
  }

  override fun progress(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
    // Any exception thrown while building or logging a progress report is logged and swallowed, so
    // a bad report never fails the stream.
    try {
      if (isInvalidBytes(soFarBytes, totalBytes)) {
        // fall back to the downloader's reported length when the callback's byte counts are unusable
        if (realTotalBytes == -1L) {
          val contentLength = FileDownloaderManager.getInstance().contentLength
          // The downloader's length is accepted only if it is non-zero and not smaller than the
          // bytes received so far; otherwise realTotalBytes stays -1, the next check is false, and
          // no event is emitted.
          if (contentLength != 0L && contentLength.toLong() >= soFarBytes) {
            realTotalBytes = contentLength
          }
        }

        if (realTotalBytes >= soFarBytes) {
          emitter.onNext(PatchEvent.forProgress(soFarBytes.toLong(), realTotalBytes))
          // Example: 512 of 2048 bytes logs 25%; the Long multiplication keeps soFarBytes * 100
          // from overflowing Int.
          MLog.d("$fileUrl download progress soFarBytes=$soFarBytes totalBytes=$realTotalBytes ${soFarBytes.toLong() * 100 / realTotalBytes}%")
        }
      } else {
        emitter.onNext(PatchEvent.forProgress(soFarBytes.toLong(), totalBytes.toLong()))
        MLog.d("$fileUrl download progress soFarBytes=$soFarBytes totalBytes=$totalBytes ${soFarBytes.toLong() * 100 / totalBytes.toLong()}%")
      }
    } catch (e: Exception) {
      MLog.e(e)
    }
  }

  override fun completed(task: BaseDownloadTask) {
    super.completed(task)
    MLog.d("$fileUrl download completed")
    // The length is read from disk at filePath after the download has finished.
    emitter.onNext(PatchEvent.forCompleted(filePath, FileUtils.getFileLength(filePath)))
    emitter.onComplete()
  }

  override fun paused(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
    MLog.d("$fileUrl download paused")
    emitter.onNext(PatchEvent.forFailed())
    emitter.onComplete()
  }

  override fun error(task: BaseDownloadTask, e: Throwable) {
    super.error(task, e)
    MLog.d("$fileUrl download error $e")
    FileUtils.deleteFile(task.targetFilePath)
    // tryOnError does not pass an error to the global RxJava error handler when the subscriber has
    // already cancelled.
    emitter.tryOnError(e)
  }
}
