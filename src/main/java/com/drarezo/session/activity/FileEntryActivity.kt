/*
 * Opens a local file in another app or in the app's document viewer, then finishes at once. It
 * reads a path and a display name from its extras and picks the target from the name's extension.
 * Most helpers build an ACTION_VIEW intent on a FileProvider7 Uri. Before launching, it checks
 * that some activity resolves the intent and shows an error toast when none does or anything
 * throws.
 */
package com.drarezo.session.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import com.drarezo.log.MLog
import com.drarezo.util.FileProvider7
import com.drarezo.util.ToastUtils
import com.branoro.connect.R
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import java.io.File
import java.util.Locale

/**
 * 打开附件入口
 */
@NBSInstrumented
class FileEntryActivity : Activity() {

    private fun getAllIntent(path: String): Intent = getFileIntent(path, "*/*")

    private fun getApkFileIntent(path: String): Intent = getFileIntent(path, "application/vnd.android.package-archive")

    /**
     * Unlike getFileIntent, this adds no DEFAULT category and sets the oneshot and configchange
     * extras to 0; getVideoFileIntent does the same.
     */
    private fun getAudioFileIntent(path: String): Intent {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.putExtra("oneshot", 0)
        intent.putExtra("configchange", 0)
        val uri = FileProvider7.getUriForFile(this, File(path))
        intent.setDataAndType(uri, "audio/*")
        return intent
    }

    private fun getChmFileIntent(path: String): Intent = getFileIntent(path, "application/x-chm")

    private fun getExcelFileIntent(path: String): Intent = getFileIntent(path, "application/vnd.ms-excel")

    private fun getHtmlFileIntent(path: String): Intent {
        val uri = Uri.parse(path)
                .buildUpon().encodedAuthority("com.android.htmlfileprovider")
                .scheme("content").encodedPath(path).build()
        val intent = Intent("android.intent.action.VIEW")
        intent.setDataAndType(uri, "text/html")
        return intent
    }

    private fun getImageFileIntent(path: String): Intent = getFileIntent(path, "image/*")

    private fun getPptFileIntent(path: String): Intent = getFileIntent(path, "application/vnd.ms-powerpoint")

    private fun getTextFileIntent(path: String): Intent = getFileIntent(path, "text/plain")

    private fun getVideoFileIntent(path: String): Intent {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.putExtra("oneshot", 0)
        intent.putExtra("configchange", 0)
        val uri = FileProvider7.getUriForFile(this, File(path))
        intent.setDataAndType(uri, "video/*")
        return intent
    }

    private fun getWordFileIntent(path: String): Intent = getFileIntent(path, "application/msword")

    /**
     * Shared builder: an ACTION_VIEW intent in the DEFAULT category, with the file's FileProvider7
     * Uri typed as intentType.
     */
    private fun getFileIntent(filePath: String, intentType: String): Intent {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        val uri = FileProvider7.getUriForFile(this, File(filePath))
        intent.setDataAndType(uri, intentType)
        return intent
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val path = intent.getStringExtra(EXTRA_PATH)
        val title = intent.getStringExtra(EXTRA_NAME)
        val useForeign = intent.getBooleanExtra(EXTRA_USE_FOREIGN, false)
        // A missing or empty path ends the activity silently, while a path to a file that doesn't
        // exist shows file_err_not_found first.
        if (path == null || path.isEmpty()) {
            finish()
            return
        }

        val file = File(path)
        if (!file.exists()) {
            ToastUtils.showShort(this, R.string.file_err_not_found)
            finish()
            return
        }

        var end: String? = null
        if (title != null) {
            // The extension comes from the title, not from the path, so "Plan.Final.PDF" gives
            // "pdf". A title with no dot is used whole, because -1 plus 1 is 0. A null title
            // leaves end null, which falls through to getAllIntent.
            end = title.substring(title.lastIndexOf(".") + 1).lowercase(Locale.getDefault())
        }
        val intent: Intent
        // Order matters: media and apk are matched first, and office, pdf and txt files go to the
        // in-app viewer unless useForeign is set.
        if (end == "m4a" || end == "mp3" || end == "mid" || end == "xmf" || end == "ogg" || end == "wav") {
            intent = getAudioFileIntent(path)
        } else if (end == "3gp" || end == "mp4") {
            intent = getVideoFileIntent(path)
        } else if (end == "jpg" || end == "gif" || end == "png" || end == "jpeg" || end == "bmp") {
            intent = getImageFileIntent(path)
        } else if (end == "apk") {
            intent = getApkFileIntent(path)
        } else if (!useForeign && (end == "ppt" || end == "pptx"
                || end == "xls" || end == "xlsx"
                || end == "doc" || end == "docx"
                || end == "pdf" || end == "txt")) {
            // The local intent shadows the activity's, hence the call to getIntent(). Its extras
            // are non-null because path was read from them. path, title and type are written after
            // putExtras, so they override any copied values.
            intent = Intent("$packageName.DocumentViewerActivity")
            intent.putExtras(getIntent().extras!!)
            intent.putExtra("path", path)
            intent.putExtra("title", title)
            intent.putExtra("type", end)
        } else if (end == "ppt" || end == "pptx") {
            intent = getPptFileIntent(path)
        } else if (end == "xls" || end == "xlsx") {
            intent = getExcelFileIntent(path)
        } else if (end == "doc" || end == "docx") {
            intent = getWordFileIntent(path)
        } else if (end == "chm") {
            intent = getChmFileIntent(path)
        } else if (end == "txt") {
            intent = getTextFileIntent(path)
        } else {
            intent = getAllIntent(path)
        }
        try {
            // Lets the receiving app read the data Uri; the grant is added only from Android N
            // onward.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            // No activity matching with MATCH_DEFAULT_ONLY means the type is reported as
            // unsupported.
            val info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
            if (info != null) {
                // An apk is launched even if the installer handles it; for any other type,
                // resolving to PackageInstallerActivity counts as unsupported.
                if (TextUtils.equals("apk", end)) {
                    startActivity(intent)
                } else {
                    val activityName = info.activityInfo.name
                    if (activityName.contains("PackageInstallerActivity")) {
                        ToastUtils.showShort(this, getString(R.string.check_file_type_access_err, end))
                    } else {
                        startActivity(intent)
                    }
                }
            } else {
                ToastUtils.showShort(this, getString(R.string.check_file_type_access_err, end))

            }
        } catch (e: Throwable) {
            // Any throwable, such as ActivityNotFoundException from startActivity, gets the same
            // toast and is logged.
            ToastUtils.showShort(this, getString(R.string.check_file_type_access_err, end))
            MLog.e(e)
        }
        // Every path through the try ends here, so the activity never stays open after handing
        // off.
        finish()
    }

    companion object {
        const val EXTRA_PATH = "path"

        const val EXTRA_NAME = "name"

        const val EXTRA_USE_FOREIGN = "useForeign"
    }
}
