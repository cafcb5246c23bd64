/*
 * Sets up the TBS logger and reader engine, then chooses a viewer fragment for a document by its
 * extension. createFragment hands txt, Word, Excel and PowerPoint files to the TBS reader fragment
 * only when the engine reports support for that extension. PDF always gets a dedicated PDF
 * fragment, and any other extension yields null. Word files whose first bytes contain "html" are
 * kept away from the reader. The factories are marked for worker threads because that check reads
 * the file.
 */
package app.document.viewer

import android.content.Context
import android.util.Log
import androidx.annotation.WorkerThread
import com.branoro.utils.AppUtils
import com.drarezo.util.FileUtils
import com.drarezo.viewer.DocumentFragment
import com.drarezo.viewer.PdfFragment
import com.drarezo.viewer.TbsFileReaderFragment
import com.tencent.tbs.logger.TBSLogger
import com.tencent.tbs.reader.ReaderEngine
import java.io.File
import java.io.FileInputStream

object DocumentOpener {
  const val maxLogAge = 60480000L
  const val maxLogSize = 10485760L

  @JvmStatic
  fun init(context: Context) {
    // Passes whether the APK is debuggable. Reader initialization then starts asynchronously and
    // reports its events to logReaderEvent.
    TBSLogger.initialize(context,
      "tbs_log",
      maxLogAge,
      maxLogSize,
      AppUtils.isApkDebugable(context))
    ReaderEngine.getInstance().initReaderEntryAsync(context, ::logReaderEvent)
  }

  /**
   * ReaderEngine 初始化回调的信息输出到日志。
   */
  private fun logReaderEvent(actionType: Int?, args: Any?, result: Any?) {
    Log.i("ReaderEngine", "actionType=$actionType, args=$args, result=$result")
  }

  // doc, docx, txt, xls, xlsx, ppt, pptx, pdf
  @JvmStatic
  fun isSupportedExtension(ext: String?): Boolean {
    // The null-safe, case-insensitive equals returns false for null or any unlisted extension.
    return ext.equals("doc", true)
      || ext.equals("docx", true)
      || ext.equals("txt", true)
      || ext.equals("xls", true)
      || ext.equals("xlsx", true)
      || ext.equals("ppt", true)
      || ext.equals("pptx", true)
      || ext.equals("pdf", true)
  }

  private fun isHtmlContent(file: File): Boolean {
    // Files of five bytes or fewer count as not HTML. Only the first five bytes are decoded, so a
    // file starting with <html matches and one starting with <!DOC does not.
    if (file.length() > 5) {
      return FileInputStream(file).use { fis ->
        val initBytes = ByteArray(5)
        fis.read(initBytes)
        val head = String(initBytes)
        head.contains("html")
      }
    }
    return false
  }

  @JvmStatic
  @WorkerThread
  fun createFragmentForFile(context: Context, file: File): DocumentFragment? {
    // The extension comes from the path alone.
    val ext = FileUtils.getFileExtension(file.path)
    return createFragment(context, file, ext)
  }

  @JvmStatic
  @WorkerThread
  fun createFragment(context: Context, file: File?, ext: String): DocumentFragment? {
    var fragment: DocumentFragment? = null
    // Each branch ignores case, and an unlisted extension leaves fragment null.
    when {
      ext.equals("txt", true) -> {
        if (isReaderSupported(context, ext)) {
          fragment = TbsFileReaderFragment()
        }
      }
      ext.equals("doc", true) || ext.equals("docx", true) -> {
        // 内容实为 html 的文件不交给阅读器打开
        if (file == null || !isHtmlContent(file)) {
          if (isReaderSupported(context, ext)) {
            fragment = TbsFileReaderFragment()
          }
        }
      }
      ext.equals("xls", true) || ext.equals("xlsx", true) -> {
        if (isReaderSupported(context, ext)) {
          fragment = TbsFileReaderFragment()
        }
      }
      ext.equals("ppt", true) || ext.equals("pptx", true) -> {
        if (isReaderSupported(context, ext)) {
          fragment = TbsFileReaderFragment()
        }
      }
      // PDF never consults the reader engine.
      ext.equals("pdf", true) -> {
        fragment = PdfFragment()
      }
    }
    return fragment
  }

  private fun isReaderSupported(context: Context,
                                ext: String): Boolean {
    return ReaderEngine.getInstance().isSupportExt(1, ext)
  }

}
