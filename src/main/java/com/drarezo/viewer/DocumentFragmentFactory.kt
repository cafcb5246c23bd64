/*
 * Maps a file extension to a viewer fragment: "pdf" always gets PdfFragment, office and text
 * formats get TbsFileReaderFragment only when the reader engine says it can open that extension,
 * and anything else yields null. The first engine check does a one-time setup in this process. It
 * unpacks the bundled core from assets if it is absent, then initializes the engine. isSupport
 * accepts the same eight extensions, so it says a viewer might exist, not that one will be made.
 */
package com.drarezo.viewer

import android.content.Context
import androidx.annotation.WorkerThread
import android.util.Log
import com.drarezo.util.FileUtils
import com.branoro.common.sdk.util.ZipUtils
import com.tencent.tbs.reader.TbsFileInterfaceImpl
import java.io.File
import java.io.FileOutputStream

object DocumentFragmentFactory {

    @JvmStatic
    fun isSupport(ext: String?): Boolean {
        // A null ext matches nothing and gives false; case is ignored, so "PDF" counts.
        return ext.equals("doc", true) ||
                ext.equals("docx", true) ||
                ext.equals("txt", true) ||
                ext.equals("xls", true) ||
                ext.equals("xlsx", true) ||
                ext.equals("ppt", true) ||
                ext.equals("pptx", true) ||
                ext.equals("pdf", true)
    }

    @JvmStatic
    @WorkerThread
    fun newDocumentFragment(context: Context, file: File): DocumentFragment? {
        val ext = FileUtils.getFileExtension(file.path)
        return newDocumentFragment(context, ext)
    }

    @JvmStatic
    @WorkerThread
    fun newDocumentFragment(context: Context, ext: String): DocumentFragment? {
        // For example, "xlsx" with canOpenFile false returns null, while "pdf" never touches the
        // engine.
        when {
            ext.equals("doc", true) || ext.equals("docx", true) || ext.equals("txt", true) -> {
                return if (useUseTbsReader(context, ext)) {
                    TbsFileReaderFragment()
                } else {
                    null
                }
            }
            ext.equals("xls", true) || ext.equals("xlsx", true)  -> {
                return if (useUseTbsReader(context, ext)) {
                    TbsFileReaderFragment()
                } else {
                    null
                }
            }
            ext.equals("ppt", true) || ext.equals("pptx", true) -> {
                return if (useUseTbsReader(context, ext)) {
                    TbsFileReaderFragment()
                } else {
                    null
                }
            }
            ext.equals("pdf", true) -> {
                return PdfFragment()
            }
            else -> {
                return null
            }
        }
    }

    /**
     * Guards the setup in useUseTbsReader and is never reset.
     */
    private var TBS_READER_HAS_INIT = false

    private fun useUseTbsReader(context: Context, ext: String): Boolean {
        if (!TBS_READER_HAS_INIT) {
            val tbs = context.getDir("tbs", Context.MODE_PRIVATE)
            // The presence of core_private is the marker that the core is already unpacked.
            if (!File(tbs, "core_private").exists()) {
                // Cleared first so leftovers are not mixed with the fresh unpack.
                FileUtils.deleteAllInDir(tbs)

                // Unpack the bundled TBS core from assets next to the tbs dir
                kotlin.runCatching {
                    context.assets.open("app_tbs.zip").use { inputStream ->
                        val tmpFile = File(context.cacheDir, "app_tbs.zip")
                        FileOutputStream(tmpFile).use {
                            val buffer = ByteArray(4096)
                            var length: Int
                            // read returns -1 at end of stream; only the length bytes just read
                            // are written.
                            while ((inputStream.read(buffer)).also { read -> length = read } != -1) {
                                it.write(buffer, 0, length)
                            }
                        }
                        // Extracted into the parent of the tbs directory, so archive paths are
                        // resolved from there.
                        ZipUtils.unZipFile(tmpFile, tbs.parentFile)
                    }
                }.onFailure {
                    Log.d("DocumentFragmentFactory", "unzip app_tbs error", it)
                }
            }

            TbsFileInterfaceImpl.initEngine(context.applicationContext)
            TbsFileInterfaceImpl.setProviderSetting("com.drarezo.util.FileProvider")
            // Set even if unpacking failed, so it is not retried in this process.
            TBS_READER_HAS_INIT = true
        }
        // Queried on every call, not just the first.
        return TbsFileInterfaceImpl.canOpenFile(ext)
    }
}
