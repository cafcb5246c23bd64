/*
 * Shows update prompts for the app and for modules. Each prompt is an UpdateAppDialog wrapped in
 * an McDialogFragment, and the positive button's listener does the follow-up work. For the app, a
 * click downloads the APK into URL.CACHE_PATH, and isNew picks which downloader is used. For a
 * module, the prompt is skipped in some cases; otherwise a click opens the module's web entry with
 * the AppStore user agent and then finishes the activity.
 */
package app.network.signal

import android.os.RemoteException
import android.text.TextUtils
import android.view.View
import app.bridge.IdentifierCache
import app.core.download.FileDownloadClient as FileDownloadManager
import com.drarezo.base.BaseActivity
import com.drarezo.main.MainHelper
import com.drarezo.mam.MamSdk
import com.branoro.ConnectApplication
import com.branoro.commonui.type.From
import com.branoro.commonui.type.UserAgentType
import com.branoro.commonui.util.WebHelper
import com.branoro.common.sdk.util.URL
import com.branoro.connect.R
import com.branoro.fragment.McDialogFragment
import com.branoro.map.sdk.model.ModuleInfo
import com.branoro.web.WebAidlManger
import com.branoro.widget.UpdateAppDialog
import java.io.File

class UpdateDialogs {

    companion object {

        /**
         * isNew does two jobs: it marks the dialog as a forced update, and it later picks the
         * download path in downloadApk.
         */
        fun showUpdateDialog(activity: BaseActivity<ConnectApplication>, updateContent: String, updateUrl: String, isNew: Boolean,
                             version: String) {
            val tips = activity.getString(R.string.tips_version_update)
            // The tips resource is a format string, and version fills its placeholder. The content
            // is that line, a newline, and then updateContent.
            val versionTips = String.format(tips, version)
            val content = versionTips + "\n" + updateContent
            val dialog = UpdateAppDialog.Builder(activity)
                    .setTitle("服务星云版本更新")
                    .setContent(content)
                    .setPositiveButton(null, DownloadClickListener(activity, updateUrl, isNew
                            , version))
                    .setForceUpdate(isNew)
                    .create()
            val fragment = McDialogFragment.newInstance(dialog)
            fragment.isCancelable = true
            fragment.show(activity.supportFragmentManager)
        }

        private fun downloadApk(activity: BaseActivity<ConnectApplication>, url: String, isNew: Boolean, latestVersion: String) {
            // The version is placed in the file name; for example, latestVersion 2.3.0 gives
            // com_example_out_css_v2.3.0.apk.
            val apkName = "com_example_out_css_v${latestVersion}.apk"
            if (isNew) {
                // In the isNew case, the MamSdk task is given the directory and file name
                // separately. The loading view is shown before start, so it is up before the
                // download begins.
                MamSdk.getUpdateAppTask(url, URL.CACHE_PATH, apkName).apply {
                    activity.showLoading(activity.getString(R.string.p_main_downloading_no_percent), false)
                    start()
                }
            } else {
                // In the other case, the full target path is built by joining the cache path,
                // File.separator and the APK name. The listener receives the application context
                // rather than the activity. The task runs with priority 3.
                FileDownloadManager.getInstance().createTask(
                        url,
                        TextUtils.concat(URL.CACHE_PATH, File.separator, apkName).toString(),
                        MainHelper.UploadListener(activity.applicationContext)
                ).setPriority(3).start()
            }
        }

        private class DownloadClickListener(private val activity: BaseActivity<ConnectApplication>
                                            , private val url: String
                                            , private val isNew: Boolean
                                            , private val latestVersion: String) : View.OnClickListener {
            override fun onClick(v: View) {
                // The clicked view is ignored; everything needed to download is captured when the
                // listener is built.
                downloadApk(activity, url, isNew, latestVersion)
            }
        }

        @Throws(RemoteException::class)
        fun showModuleUpdate(activity: BaseActivity<ConnectApplication>, moduleInfo: ModuleInfo) {
            // The method returns early only when both conditions hold: the module is not updatable
            // or needs no update, and isExits also reports it as present. For example, if
            // isUpdatable is false and isExits returns false, the dialog is still shown. If the
            // module is updatable and needs an update, isExits is never called.
            if (!moduleInfo.isUpdatable || !ModuleUpdateHelper.needsUpdate(moduleInfo)) {
                // This remote call can throw RemoteException, which the @Throws declaration passes
                // on to the caller.
                val isExits = WebAidlManger.getInterface().iModule.isExits(moduleInfo)
                if (isExits)
                    return
            }
            val tips = activity.getString(R.string.tips_version_update)
            val versionTips = String.format(tips, moduleInfo.version)
            val content = (versionTips + "\n" + moduleInfo.releaseNote)
            // The update is forced only when the cached id for the identifier equals 1. A null id
            // or any other value leaves the update optional.
            val id = IdentifierCache.getId(moduleInfo.identifier)
            val dialog = UpdateAppDialog.Builder(activity)
                    .setTitle("${moduleInfo.name}版本更新")
                    .setContent(content)
                    .setPositiveButton(null, StoreUpdateClickListener(activity, moduleInfo))
                    .setForceUpdate(id != null && id == 1)
                    .create()
            val fragment = McDialogFragment.newInstance(dialog)
            fragment.isCancelable = true
            val fragmentManager = activity.supportFragmentManager
            fragment.show(fragmentManager)
        }

        private class StoreUpdateClickListener(private val activity: BaseActivity<ConnectApplication>,
                                               private val moduleInfo: ModuleInfo) : View.OnClickListener {
            override fun onClick(v: View) {
                // The module's web entry is opened with an update check, a wait view and the
                // AppStore user agent. The current activity is then finished.
                WebHelper.intent(activity)
                        .identifier(moduleInfo.identifier)
                        .from(From.MAIN)
                        .updateCheck(true)
                        .showWaitView(true)
                        .userAgent(UserAgentType.AppStore)
                        .start()
                activity.finish()
            }
        }
    }
}
