package com.branoro.web.plugin

import android.Manifest.permission
import androidx.fragment.app.FragmentManager
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import com.drarezo.log.MLog
import com.drarezo.util.ConvertUtils
import android.net.Uri
import com.drarezo.plugin.PluginCallback
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import top.zibin.luban.Luban

class ImagePluginImpl : PluginFragment() {
    /**
     * dataType picks base64 (default) or URI output, returnType a bare JSONArray (default) or a
     * JSON object; ignoreSize is in KB and is passed to Luban, which leaves smaller files
     * uncompressed.
     */
    fun compress(
        uriList: List<String>,
        pluginCallback: PluginCallback?,
        dataType: Int = TYPE_BASE64,
        ignoreSize: Int = 200,
        returnType: Int = TYPE_ARRAY
    ) {
        post {
            val observable = requestPermissions(
                permission.WRITE_EXTERNAL_STORAGE
            )

            // If permission is denied an error is sent to pluginCallback.
            observable?.subscribe { granted ->
                if (granted) {
                    // fromCallable runs only at subscription, so with subscribeOn(Schedulers.io())
                    // the clean-up, compression and base64 work all stay off the calling thread.
                    Observable.fromCallable {
                        val newList = ArrayList<String>(uriList.size)
                        for (uri in uriList) {
                            var newPath = uri
                            if (newPath.startsWith("file:///")) {
                                newPath = newPath.replace("file://", "");
                            }
                            newList.add(newPath);
                        }
                        newList
                    }
                        .subscribeOn(Schedulers.io())
                        .map { list ->
                            var savePath = requireContext().cacheDir.path
                            MLog.i("压缩前file info: path=" + savePath + ";size= " + File(savePath).length() / 1024 + "kb")
                            // get() compresses synchronously and returns the resulting files in
                            // the cache dir; any exception thrown here reaches the error handler
                            // below.
                            Luban.with(requireContext())
                                .load(list) // 先执行转化uri 之后返回文件列表
                                .setTargetDir(savePath)
                                .ignoreBy(ignoreSize) // 不压缩的阈值，单位为K
                                .get()
                        }
                        .map {
                            if (returnType == TYPE_ARRAY) {
                                // In array mode only TYPE_URI gives URIs; every other dataType
                                // gives base64 strings.
                                if (dataType == TYPE_URI) {
                                    val uriArr = JSONArray()
                                    for (file in it) {
                                        MLog.i("压缩后file info: path=" + file.absolutePath + ";size= " + file.length() / 1024 + "kb")
                                        uriArr.put(
                                            Uri.decode(
                                                Uri.fromFile(
                                                    file
                                                ).toString()
                                            )
                                        )
                                    }
                                    uriArr
                                } else {
                                    val base64Arr = JSONArray()
                                    for (file in it) {
                                        MLog.i("压缩后file info: path=" + file.absolutePath + ";size= " + file.length() / 1024 + "kb")
                                        base64Arr.put(ConvertUtils.file2Base64(file))
                                    }
                                    base64Arr
                                }
                            } else {
                                // In object mode image_paths always holds URIs, whatever dataType
                                // is.
                                val jso = JSONObject()
                                jso.put("result", true)
                                val array = JSONArray()
                                for (file in it) {
                                    MLog.i("压缩后file info: path=" + file.absolutePath + ";size= " + file.length() / 1024 + "kb")
                                    array.put(
                                        Uri.decode(
                                            Uri.fromFile(
                                                file
                                            ).toString()
                                        )
                                    )
                                }
                                jso.put("image_paths", array)
                                // base64_arr is added only for TYPE_BASE64, so with any other
                                // dataType the success object lacks that key.
                                if (dataType == TYPE_BASE64) {
                                    val base64 = JSONArray()
                                    it.forEach { file ->
                                        MLog.i("压缩后file info: path=" + file.absolutePath + ";size= " + file.length() / 1024 + "kb")
                                        base64.put(ConvertUtils.file2Base64(file))
                                    }
                                    jso.put("base64_arr", base64)
                                }
                                jso
                            }
                        }
                        .subscribe({
                            // With no observeOn, both success and error run on the io thread.
                            pluginCallback?.success(it)
                        }, {
                            if (returnType == TYPE_ARRAY) {
                                pluginCallback?.error(it.message)
                            } else {
                                // Uses the same keys as the success object, so the page can read
                                // image_paths and base64_arr without checking for errors first.
                                pluginCallback?.error(JSONObject().apply {
                                    put("result", false)
                                    put("image_paths", JSONArray())
                                    put("base64_arr", JSONArray())
                                })
                            }
                        })
                } else {
                    if (returnType == TYPE_ARRAY) {
                        pluginCallback?.error("storage permission denied")
                    } else {
                        pluginCallback?.error(JSONObject().apply {
                            put("result", false)
                            put("image_paths", JSONArray())
                            put("base64_arr", JSONArray())
                        })
                    }
                }
            }
        }
    }

    companion object {
        private const val TAG = "ImagePluginImpl"

        @JvmStatic
        fun obtain(manager: FragmentManager): ImagePluginImpl {
            // Reuses a fragment already added under TAG, so repeated calls do not stack new
            // instances.
            var fra = manager.findFragmentByTag(TAG)
            if (fra == null) {
                fra = ImagePluginImpl()
                // commitAllowingStateLoss lets this run even after the activity has saved its
                // state.
                manager.beginTransaction().add(fra, TAG).commitAllowingStateLoss()
            }
            return fra as ImagePluginImpl
        }
    }
}
