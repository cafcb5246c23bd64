/*
 * Keeps one FileConfigStore per config code and routes listener registration and config lookups to
 * it, creating the store on first use. Lists of config models, read from a JSON cache in MMKV or
 * fetched from the remote file-config endpoint, are reconciled with the stores in syncModels.
 * Stores whose code is absent from the list are told to clear, and every listed code gets its
 * model. Remote results are filtered into complete models on an IO thread, written to the cache
 * and then synced.
 */
package app.sysconfig.filestore

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.drarezo.log.MLog
import com.drarezo.sysconfig.SysConfigClient
import com.drarezo.sysconfig.SysConfigService
import com.drarezo.sysconfig.SysFileConfigData
import com.drarezo.sysconfig.SysFileConfigModel
import com.drarezo.sysconfig.SysFileConfigResult
import com.drarezo.util.MMKVExtension
import io.reactivex.schedulers.Schedulers

class FileConfigMap {

    /**
     * Created on demand by getOrCreateStore, so even getConfig or removeListener for an unknown
     * code leaves an empty store here.
     */
    private val stores = HashMap<String, FileConfigStore>()
    private val gson = Gson()
    private var configModels: List<SysFileConfigModel> = emptyList()

    fun addListener(listener: FileConfigListener) {
        getOrCreateStore(listener.getStoreCode()).addListener(listener)
    }

    fun getConfig(code: String): SysFileConfigData? {
        return getOrCreateStore(code).getConfig()
    }

    fun removeListener(listener: FileConfigListener) {
        getOrCreateStore(listener.getStoreCode()).removeListener(listener)
    }

    fun resetAll() {
        stores.forEach { it.value.reset() }
    }

    fun refresh() {
    }

    private fun getOrCreateStore(code: String): FileConfigStore {
        return stores.getOrPut(code) { FileConfigStore(code) }
    }

    private fun reloadFromCache() {
        syncModels(loadCachedModels())
    }

    private fun loadCachedModels(): List<SysFileConfigModel> {
        // A missing key yields an empty JSON array, so a first run parses to no models.
        val raw = MMKVExtension.defaultMMKV().getString(CACHE_KEY, "[]")
        val type = ConfigModelListType().type
        return try {
            // Malformed JSON or a null parse result gives an empty list instead of an exception.
            gson.fromJson<List<SysFileConfigModel>>(raw, type) ?: emptyList()
        } catch (_: Exception) {
            emptyList()
        }
    }

    private fun saveCachedModels(models: List<SysFileConfigModel>) {
        MMKVExtension.defaultMMKV().putString(CACHE_KEY, gson.toJson(models))
        configModels = models
    }

    private fun syncModels(models: List<SysFileConfigModel>) {
        MLog.d(TAG, "新文件件配置缓存数据-$models")
        // Codes that have a store but no model: with stores {a, b} and models [b, c], a is
        // cleared, b is updated and c is created.
        val excluded = stores.keys - models.map { it.code }.toSet()
        MLog.d(TAG, "delete配置-$excluded")
        excluded.forEach { code -> updateStore(code, null) }
        MLog.d(TAG, "update配置-$models")
        models.forEach { updateStore(it.code, it) }
    }

    private fun updateStore(code: String, model: SysFileConfigModel?) {
        // A null model only clears a store that already exists and never creates one.
        val store = stores[code]
        if (model == null) {
            store?.updateConfig(null)
        } else {
            stores.getOrPut(code) { FileConfigStore(code) }.updateConfig(model)
        }
    }

    private fun fetchRemoteConfigs(callback: (() -> Unit)? = null) {
        val service = SysConfigClient.client
        service.getFileSystemConfig()
            .subscribeOn(Schedulers.io())
            .filter { result -> result.isSuccess }
            .doOnNext { result ->
                MLog.d(
                    TAG,
                    "update:从服务端接口拉取到的接口数据-$result"
                )
                // Entries lacking code, version, URL or signature are skipped, and a missing file
                // name falls back to the version as text, so version 7 gives the name "7".
                val dataList = result.data.mapNotNull { item ->
                    val code = item.code ?: return@mapNotNull null
                    val version = item.configVersion ?: return@mapNotNull null
                    val fileUrl = item.fileUrl ?: return@mapNotNull null
                    val signature = item.signature ?: return@mapNotNull null
                    val fileName = item.fileName ?: version.toString()

                    SysFileConfigModel(
                        code = code,
                        version = version,
                        fileName = fileName,
                        fileUrl = fileUrl,
                        signature = signature
                    )
                }
                // The cache is written before the sync, so a later reloadFromCache sees the same
                // list the stores were given.
                saveCachedModels(dataList)
                syncModels(dataList)

            }.subscribe({}, { error ->
                MLog.e(error)
                // Reached only on error; a successful or filtered-out result completes without
                // calling it.
                callback?.invoke()
            }, {})
    }

    companion object {
        private const val TAG = "SysFileConfigMap"
        private const val CACHE_KEY = "FILE_CONFIG_CACHE_KEY"
    }

    // 缓存配置列表的 Gson 类型
    private class ConfigModelListType : TypeToken<List<SysFileConfigModel>>()
}
