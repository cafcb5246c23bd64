package app.config.tinker

import app.log.core.EventTracker
import org.json.JSONObject

/** Tinker's load and patch outcomes, sent as "tinker" analytics events. */
object TinkerStatsReporter {

    private fun report(key: String, vararg pairs: Pair<String, Any?>) {
        val params = JSONObject()
        params.put("key", key)
        for ((name, value) in pairs) {
            params.put(name, value ?: JSONObject.NULL)
        }
        EventTracker.trackEvent("tinker", params)
    }

    fun onLoadSuccess(cost: Long) = report("load_success", "cost" to cost)
    fun onPatchRetryLoad() = report("patch_retry_load")
    fun onLoadException(e: Throwable?, errorCode: Int) = report("load_exception", "code" to errorCode, "error" to e?.toString())
    fun onLoadFileMd5Mismatch(fileType: Int) = report("load_md5_mismatch", "fileType" to fileType)
    fun onLoadFileNotFound(fileType: Int) = report("load_file_not_found", "fileType" to fileType)
    fun onLoadInterpret(type: Int, e: Throwable?) = report("load_interpret", "type" to type, "error" to e?.toString())
    fun onLoadPackageCheckFail(errorCode: Int) = report("load_package_check_fail", "code" to errorCode)
    fun onLoadPatchInfoCorrupted() = report("load_patch_info_corrupted")
    fun onLoadPatchListenerReceiveFail(errorCode: Int) = report("load_listener_receive_fail", "code" to errorCode)
    fun onPatchResult(cost: Long, success: Boolean) = report("patch_result", "cost" to cost, "success" to success)
    fun onPatchException(e: Throwable?) = report("patch_exception", "error" to e?.toString())
    fun onPatchDexOptFail(t: Throwable?) = report("patch_dexopt_fail", "error" to t?.toString())
    fun onPatchTypeExtractFail(fileType: Int) = report("patch_extract_fail", "fileType" to fileType)
    fun onPatchInfoCorrupted() = report("patch_info_corrupted")
    fun onPatchPackageCheckFail(errorCode: Int) = report("patch_package_check_fail", "code" to errorCode)
    fun onPatchServiceStart() = report("patch_service_start")
    fun onPatchVersionCheckFail() = report("patch_version_check_fail")
}
