/*
 * Downloads a bsdiff patch as a Flowable of PatchEvent and, once the download completes, merges it
 * with an existing base file into a target file and checks that file's MD5. The download runs on
 * the io scheduler, merging and verification on the computation scheduler, and downstream receives
 * events on io. A missing base file fails at once with IncUpdateException code 2, and download
 * failures are rewrapped with code 4. Any error deletes the patch file. On success the patch file
 * is also deleted, and the final event carries the target path.
 */
package app.update.patch

import androidx.annotation.WorkerThread
import app.filedownloader.FileDownloaderManager
import com.drarezo.log.MLog
import com.drarezo.util.FileUtils
import com.branoro.bsdiff.BsDiffUtils
import com.branoro.update.entity.PatchEvent
import com.branoro.update.exception.IncUpdateException
import com.liulishuo.filedownloader.FileDownloader
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

object PatchDownloader {

  @JvmStatic
  @JvmOverloads
  fun downloadFileWithRetry(fileUrl: String, filePath: String, retryCount: Int = 3): Flowable<PatchEvent> {
    // Each subscription creates and enqueues a new task, and cancelling the subscription pauses
    // it. BUFFER keeps every progress event when the consumer is slower than the downloader.
    return Flowable.create(object : FlowableOnSubscribe<PatchEvent> {
      override fun subscribe(emitter: FlowableEmitter<PatchEvent>) {
        // retryCount goes to the downloader's own automatic retries. Force re-download makes it
        // fetch again even if a file already exists at filePath.
        val task = FileDownloader.getImpl().create(fileUrl).setPath(filePath)
            .setTag(fileUrl)
            .setAutoRetryTimes(retryCount)
            .setForceReDownload(true)
            .setListener(PatchDownloadListener(fileUrl, emitter, filePath))
        FileDownloaderManager.getInstance().enqueue(task)
        emitter.setCancellable {
          task.pause()
        }
      }
    }, BackpressureStrategy.BUFFER)
  }


  /**
   * The Patch update file is downloaded and then
   * release the old version packaging to the patch file merging operation
   *
   * @param  basePath Old version file path 旧版本文件的路径
   */
  @JvmStatic
  fun downloadAndPatch(patchUrl: String, patchPath: String,
      basePath: String, targetPath: String,
      targetFileMd5: String): Flowable<PatchEvent> {

    //if local not have old version apk file, patch is failure
    if (!FileUtils.isFileExists(basePath)) {
      // Returned before anything subscribes, so no download starts when the base file is absent.
      return Flowable.error(IncUpdateException(2, "本地没有老版本文件包"))
    }
    // onErrorResumeNext sits before map, so only download errors are rewrapped with code 4. Merge
    // and MD5 failures thrown in mergeAndVerify pass through as they are, and doOnError deletes
    // the patch file for both kinds.
    return downloadFileWithRetry(patchUrl, patchPath)
        .onErrorResumeNext(
            Function { throwable -> Flowable.error(IncUpdateException(4, "增量包下载失败:" + throwable.message)) })
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.computation())
        .map(Function<PatchEvent, PatchEvent> { patchEvent ->
          return@Function this@PatchDownloader.mergeAndVerify(basePath, patchPath, targetPath, targetFileMd5, patchEvent)
        })
        .doOnError(Consumer<Throwable> { throwable ->
          this@PatchDownloader.deletePatchOnError(patchPath, throwable)
        })
        .observeOn(Schedulers.io())
  }


  @Throws(Exception::class)
  private fun mergeAndVerify(basePath: String, patchPath: String,
      targetPath: String, targetFileMd5: String, patchEvent: PatchEvent
  ) :PatchEvent {
    // Only events with state value 2 trigger merging; every other event is returned unchanged by
    // the last line.
    if (patchEvent.getStateValue() == 2) {
      // Building this log message reads both files in full to compute their MD5s before the merge
      // starts.
      MLog.d(
          "开始增量合成->基准文件:${basePath},是否存在:${FileUtils.isFileExists(basePath)},md5:${FileUtils.getFileMD5ToString(
              basePath)}\n" + "增量包文件:${patchPath},是否存在:${FileUtils.isFileExists(
              patchPath)},md5:${FileUtils.getFileMD5ToString(patchPath)}")

      if (!mergeBsPatch(basePath, targetPath, patchPath)) {
        throw IncUpdateException(4, "增量包合成失败")
      }

      //merge patch file verify md5 then return patch success
      val targetMd5         = FileUtils.getFileMD5ToString(targetPath)?.lowercase(Locale.getDefault()) ?: ""
      // Both digests are lowercased, so hex digits in different case still compare equal.
      val expectedFileMd5   = targetFileMd5.lowercase(Locale.getDefault())
      MLog.d("targetFile md5 is $targetMd5,expected md5 is $targetFileMd5")
      if (targetMd5 != expectedFileMd5) {
        // The exception reaches doOnError, which deletes the patch file; the merged file at
        // targetPath is left in place.
        throw IncUpdateException(4, "目标文件MD5校验失败")
      }
      // Length is read from the merged target file, matching the path reported on completion.
      val fileLength        = FileUtils.getFileLength(targetPath)
      //patch success.delete patch file
      MLog.d("patch success，delete patch file $patchPath")
      FileUtils.deleteFile(patchPath)
      // The listener's completed event carried patchPath; subscribers get the merged targetPath
      // instead.
      return PatchEvent.forCompleted(targetPath, fileLength)
    }
    return patchEvent
  }

  /**
   * Runs from doOnError for download, merge and verification failures alike.
   */
  private fun deletePatchOnError(patchPath: String, throwable: Throwable) {
    FileUtils.deleteFile(patchPath)
  }

  /**
   * 增量合成
   *
   * @param baseFilePath 基础包路径
   * @param targetFilePath 目标文件保存位置
   * @param patchFilePath 增量包路径
   * @return 是否成功 合并失败则为false 成功为true
   */
  @WorkerThread
  fun mergeBsPatch(baseFilePath: String, targetFilePath: String, patchFilePath: String): Boolean {
    // Returns the merge library's success flag; mergeAndVerify turns false into IncUpdateException
    // code 4.
    return BsDiffUtils.mergePatch(baseFilePath, targetFilePath, patchFilePath)
  }
}
