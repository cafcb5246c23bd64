/*
 * Holds the current file config for one code, backed by a file under fileConfig/<code> in the
 * app's files directory. updateConfig takes a model: a null model wipes the directory, while a new
 * version is served from a local file whose SHA-256 matches the model's signature, or is otherwise
 * downloaded and verified. A verified file is published, which stores the config, sets loaded and
 * notifies every listener; listeners added afterwards are notified at once.
 */
package app.sysconfig.filestore

import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloader
import com.drarezo.log.MLog
import com.drarezo.sysconfig.SysFileConfigData
import com.drarezo.sysconfig.SysFileConfigModel
import com.drarezo.util.FileUtils
import com.branoro.ConnectApplication
import okio.Okio
import java.io.File
import java.io.FileFilter
import java.util.concurrent.CopyOnWriteArrayList

class FileConfigStore(private val code: String) {

    private val configDir =
        File(ConnectApplication.getInstance().filesDir.absolutePath + File.separator + "fileConfig" + File.separator + code)

    /**
     * A copy-on-write list lets notifyListener remove a listener while publishConfig is iterating,
     * without a ConcurrentModificationException.
     */
    private val listeners = CopyOnWriteArrayList<FileConfigListener>()

    private var config: SysFileConfigData? = null

    /**
     * Set only by publishConfig and cleared by reset, it decides whether addListener replays the
     * current config; after a reset, new listeners wait for the next publish.
     */
    private var loaded: Boolean = false

    private var downloadTask: BaseDownloadTask? = null

    fun getConfig(): SysFileConfigData? = config

    fun addListener(listener: FileConfigListener) {
        listeners += listener
        if (loaded) {
            notifyListener(listener)
        }
    }

    fun removeListener(listener: FileConfigListener) {
        listeners -= listener
    }

    fun getCode(): String = code

    /**
     * Clears memory state only; files stay in configDir, so a later prepareConfig can reuse them
     * once their signature checks out.
     */
    fun reset() {
        config = null
        loaded = false
    }

    fun updateConfig(config: SysFileConfigModel?) {
        if (config == null) {
            clearCache()
            return
        }
        // No current config counts as a change: a first update with version 3 goes to
        // prepareConfig, while current 3 and new 3 are skipped.
        val oldVersion = this.config?.version
        val newVersion = config.version
        if (oldVersion == null || oldVersion != newVersion) {
            prepareConfig(config)
        } else {
            MLog.d(
                TAG,
                "update:新配置版本等于原配置版本,不做处理"
            )
        }
    }

    private fun prepareConfig(model: SysFileConfigModel) {
        if (config != null && config!!.version == model.version) {
            MLog.d(TAG, "prepareConfigData-SameConfig")
            return
        }
        val file = getConfigFile(model.fileName)
        if (!file.exists() || !file.isFile) {
            MLog.d(TAG, "需下载配置文件:$model")
            downloadConfig(model)
            return
        }
        // A cached file with the wrong contents is deleted and fetched again rather than
        // published.
        if (!checkSignature(file, model.signature)) {
            MLog.d(TAG, "本地缓存配置文件校验不通过:$model")
            FileUtils.deleteFile(file)
            downloadConfig(model)
            return
        }
        val data = SysFileConfigData(code, model.version, file, model.fileUrl)
        MLog.d(TAG, "本地已有缓存配置文件:$data")
        publishConfig(data)
    }

    private fun checkSignature(file: File, signature: String): Boolean {
        // Reads the whole file into memory and compares its lowercase hex SHA-256 with the
        // signature exactly, so an uppercase signature never matches.
        val existingSignature = Okio.source(file).use { source ->
            Okio.buffer(source).readByteString().sha256().hex()
        }
        return existingSignature == signature
    }

    private fun discardFile(file: File) {
    }

    private fun downloadConfig(model: SysFileConfigModel) {
        // Any earlier task is cleared through FileDownloader, with its target path, and forgotten
        // before the new one is created.
        downloadTask?.also {
            FileDownloader.getImpl().clear(it.id, it.targetFilePath)
            downloadTask = null
        }

        val file = getConfigFile(model.fileName)
        FileUtils.deleteFile(file)
        val task = FileDownloader.getImpl().create(model.fileUrl)
            .setPath(file.absolutePath, false)
            .setCallbackProgressIgnored()
            .setTag(model)
            .setForceReDownload(true)
            .setAutoRetryTimes(5)
            .addFinishListener { task ->
                // -3: 下载完成
                if (task.status.toInt() == -3) {
                    MLog.d(
                        TAG,
                        "update:配置文件更新成功-config=$model"
                    )
                    // Even a completed download is published only if its hash matches; otherwise
                    // control falls through to the failure path, which deletes the file.
                    if (checkSignature(file, model.signature)) {
                        val data = SysFileConfigData(getCode(), model.version, file, model.fileUrl)
                        publishConfig(data)
                        return@addFinishListener
                    }
                }
                MLog.d(
                    TAG,
                    "update:配置文件更新失败-config=$model-status=${task.status}-msg=${task.errorCause?.message}"
                )
                FileUtils.deleteFile(file)
                // On failure, config is left unchanged and no listener is notified.
                downloadTask = null
                discardFile(file)
            }

        task.start()
        downloadTask = task
    }

    private fun clearCache() {
        // loaded is kept, so a listener added afterwards is notified at once with a null config.
        FileUtils.deleteAllInDir(configDir)
        config = null
    }

    private fun getConfigFile(name: String): File {
        return File(configDir, name)
    }

    private fun publishConfig(data: SysFileConfigData) {
        // StaleFileFilter matches every file except data.file, so only the other files in the
        // directory are handed to the delete.
        FileUtils.deleteFilesInDirWithFilter(configDir, StaleFileFilter(data))
        config = data
        loaded = true
        listeners.forEach { notifyListener(it) }
    }

    private fun notifyListener(listener: FileConfigListener) {
        listener.onConfigUpdated(config)
        // An active listener is removed right after this call, whether it was reached from
        // addListener or from publishConfig.
        if (listener.isActive()) {
            removeListener(listener)
        }
    }

    private class StaleFileFilter(private val data: SysFileConfigData) : FileFilter {
        override fun accept(pathname: File): Boolean {
            return pathname.absolutePath != data.file.absolutePath
        }
    }

    companion object {
        private const val TAG = "SysFileConfigDataStore"
    }
}
