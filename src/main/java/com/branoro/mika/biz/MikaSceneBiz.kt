/*
 * Keeps scene state in top-level variables and offers helpers for scene checks and for reading
 * push answer data. checkScene fetches the scene list on an io thread and hands the matching scene
 * to SceneInvoker. reportSceneResponse later passes a response to SceneInvoker, but only once
 * sceneType, currentScene and sceneParams are all set. The push helpers read answerData and fall
 * back to an empty map or string when reading fails.
 */
package com.branoro.mika.biz

import android.text.TextUtils
import com.drarezo.log.MLog
import com.branoro.mika.rest.result.MikaScene
import com.branoro.serviceno.bean.ServiceBean
import com.branoro.serviceno.info.ServicePushInfo

import app.config.rx.transformer.BindingTransformer
import app.serviceno.scene.SceneInvoker
import app.util.data.forEachOfType

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

var sceneType: Int? = null
var currentScene: MikaScene? = null
var sceneParams: Map<String, Any>? = null

fun reportSceneResponse(responseStr: String) {
    val type = sceneType
    val scene = currentScene
    val params = sceneParams
    if (type != null && scene != null && params != null) {
        SceneInvoker().handleResponse(type, scene, params, responseStr)
    }
}

/**
 * Emits SceneInvoker's result for the first scene whose sceneCode equals scene, while a failed
 * list call or no match logs and emits false. params must be non-null when a match is found, or
 * the !! throws and the stream errors.
 */
fun checkScene(type: Int, scene: String, params: Map<String, Any>?): Observable<Boolean> {
    return ServiceBean.getInstance().getMikaClient()
            .sceneList()
            .subscribeOn(Schedulers.io())
            .compose(BindingTransformer())
            .flatMap {
                if (it.isSuccess) {
                    for (it in it.data) {
                        if (scene == it.sceneCode) {
                            return@flatMap SceneInvoker().invoke(type, it, params!!)
                        }
                    }
                }
                MLog.e("获取场景失败,scene:" + scene)
                return@flatMap Observable.just(false)
            }
}

const val COMMA = ','
const val EQUALS = '='
/**
 * Matches a comma that is not preceded by a backslash, so splitting a\,b,c yields a\,b and c.
 */
val COMMA_REGEX = Regex("(?<!\\\\),")
val EQUALS_REGEX = Regex("(?<!\\\\)=")
var lastChat: () -> Unit = {}

/**
 * Maps each object in answerData's list from key to value, and a later duplicate key overwrites an
 * earlier one. For type time the value goes through optLong, so a missing or non-numeric value
 * becomes 0. A null serviceMikaInfo throws, is logged, and leaves the map empty.
 */
fun getSceneParam(push: ServicePushInfo): HashMap<String, String> {
    val params = HashMap<String, String>()
    try {
        val answerData = push.serviceMikaInfo!!.answerData ?: return params
        answerData.optJSONArray("list")?.forEachOfType(JSONObject::class.java) {
            val key = it.optString("key")
            val value = if ("time" == it.optString("type")) it.optLong("value").toString() else it.optString("value")

            if (value != null) {
                params.put(key, value)
            }
        }
    } catch (e: Exception) {
        MLog.e(e)
    }
    return params
}

/**
 * Returns the answer text, or an empty string when any part is null, the text is empty, or reading
 * fails.
 */
fun extractText(info: ServicePushInfo?): String {
    try {
        val text = info?.serviceMikaInfo?.answerData?.optString("text")
        if (!TextUtils.isEmpty(text)) {
            return text!!
        }
    } catch (e: java.lang.Exception) {

    }
    return ""
}
