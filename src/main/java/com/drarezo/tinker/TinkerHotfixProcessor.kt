/*
 * Runs hot patching through the Tinker library. init installs Tinker once and stores the
 * Application, and after that installPatch, rollbackPatch and getTinkerId act on it. init must run
 * first, because application is set only when TinkerInstaller.install returns non-null. Until then
 * installPatch and rollbackPatch quietly do nothing and getTinkerId returns null. The listener and
 * the patchEnabled flag are kept here for TinkerResultService, which reads them through the shared
 * TinkerHotfixObject instance after a patch finishes. A rollback waits until the screen turns off,
 * but the listener is told about it straight away on the main thread.
 */
package com.drarezo.tinker

import android.app.Application

import com.drarezo.log.MLog
import com.drarezo.util.MainThreadUtils
import com.tencent.tinker.entry.ApplicationLike
import com.tencent.tinker.lib.patch.UpgradePatch
import com.tencent.tinker.lib.tinker.Tinker
import com.tencent.tinker.lib.tinker.TinkerApplicationHelper
import com.tencent.tinker.lib.tinker.TinkerInstaller
import com.tencent.tinker.lib.util.UpgradePatchRetry
import com.tencent.tinker.loader.shareutil.ShareTinkerLog

import app.config.hotfix.HotfixListener
import app.config.hotfix.HotfixProcessor
import app.config.tinker.TinkerExceptionHandler
import app.tinker.TinkerLogAdapter

import java.io.File

/**
 * Tinker热更新模块
 */
class TinkerHotfixProcessor : HotfixProcessor {

    companion object {
        const val TAG = "TinkerHotfixProcessor"
        private const val NEW_TINKER_ID_KEY = "NEW_TINKER_ID"
        private const val TINKER_ID_PREFIX = "tinker_id_"
    }

    /**
     * 当前热更新（已安装）版本号
     */
    override fun getTinkerId(): String? {
        if (!installed) {
            return null
        }
        // Reads the NEW_TINKER_ID entry from the package configs and strips the prefix, so
        // "tinker_id_1.2" gives "1.2". A value without the prefix is returned unchanged, and a
        // null config map or a missing key gives null.
        return TinkerApplicationHelper.getPackageConfigs(applicationLike)?.get(NEW_TINKER_ID_KEY)?.removePrefix(
            TINKER_ID_PREFIX
        )
    }

    /**
     * 热更新初始化
     */
    override fun init() {
        // 设置未捕获异常处理器
        if (exceptionHandler == null) {
            // The handler is created and set only on the first call, so later init calls do not
            // replace the process-wide default handler again.
            exceptionHandler = TinkerExceptionHandler()
            Thread.setDefaultUncaughtExceptionHandler(exceptionHandler)
        }

        // applicationLike is reassigned on every call, even when Tinker is already installed, and
        // this happens before the installed check.
        applicationLike = TinkerApplicationLike.getTinkerPatchApplicationLike()

        if (installed) {
            MLog.w(TAG, "install tinker, but has installed, ignore")
        } else if (applicationLike == null) {
            // 热更新还没初始化
            MLog.e(TAG, "Tinker ApplicationLike is null")
        } else {
            // Retry and the log adapter are set up before TinkerInstaller.install is called, and
            // all three reporters share this same application context.
            val context = applicationLike!!.application
            // 开启失败重试
            UpgradePatchRetry.getInstance(context).setRetryEnable(true)
            ShareTinkerLog.setTinkerLogImp(TinkerLogAdapter())

            val result =
                TinkerInstaller.install(
                    applicationLike,
                    TinkerLoadReporter(context),
                    TinkerPatchReporter(context),
                    TinkerPatchListener(context),
                    TinkerResultService::class.java,
                    UpgradePatch()
                )
            // A null result leaves installed false and application null, so a later init call will
            // try the install again.
            if (result != null) {
                application = applicationLike!!.application
                installed = true
            }
        }
    }

    /**
     * TinkerResultService reads this state through the internal getters below, and application is
     * non-null only after a successful install.
     */
    private var applicationLike: ApplicationLike? = null
    private var application: Application? = null
    private var installed: Boolean = false
    private var listener: HotfixListener? = null
    private var exceptionHandler: TinkerExceptionHandler? = null
    /**
     * TinkerResultService reads this to decide whether a finished patch may restart the process at
     * once while the app is in the background. It stays false until updatePatchEnabled or
     * setPatchEnabled sets it.
     */
    private var patchEnabled = false

    internal fun getApplicationLike(): ApplicationLike? {
        return applicationLike
    }

    internal fun getListener(): HotfixListener? {
        return listener
    }

    internal fun isPatchEnabled(): Boolean {
        return patchEnabled
    }

    internal fun setPatchEnabled(enable: Boolean) {
        this.patchEnabled = enable
    }

    internal fun setListener(listener: HotfixListener?) {
        this.listener = listener
    }

    override fun isInstalled(): Boolean {
        return installed
    }

    override fun setHotfixListener(listener: HotfixListener) {
        this.listener = listener
    }

    override fun updatePatchEnabled(enable: Boolean) {
        this.patchEnabled = enable
    }

    /**
     * 执行热更新
     * @param patchFile 热更新补丁包
     */
    override fun installPatch(patchFile: File) {
        // Does nothing until init has installed Tinker, because application is still null. The
        // outcome arrives later in TinkerResultService, the result service registered in init.
        application?.let { TinkerInstaller.onReceiveUpgradePatch(it, patchFile.path) }
    }

    /**
     * 回滚补丁
     */
    override fun rollbackPatch() {
        val context = application ?: return

        val tinker = Tinker.with(context)

        // When Tinker is not loaded there is nothing to roll back, so neither the rollback nor the
        // listener notice happens.
        if (!tinker.isTinkerLoaded) {
            MLog.w(TAG, "onPatchRollback, tinker is not loaded, just return")
            return
        }

        // The rollback itself runs in onScreenOff of the callback handed to Utils.ScreenState. The
        // listener notice below is posted at once, so it can arrive before the rollback has
        // actually happened.
        Utils.ScreenState(context, PatchRollbackCallback(context))
        MainThreadUtils.post {
            // 通知监听
            listener?.onPatchRollback()
        }
    }

    /**
     * Keeps the Application so the deferred rollback can still reach Tinker after rollbackPatch
     * has returned.
     */
    class PatchRollbackCallback(private val application: Application) : Utils.ScreenState.Callback {
        override fun onScreenOff() {
            Tinker.with(application).rollbackPatch()
        }
    }
}
