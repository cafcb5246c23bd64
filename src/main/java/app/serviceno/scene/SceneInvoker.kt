/*
 * Runs a scene in one of two ways, chosen by its invokeWay: as a form POST to an endpoint, or by
 * opening a web page. Both ways first fill placeholders in the scene's URL and parameter string,
 * then split the parameters into pairs. Each returns a deferred Observable that does its work only
 * on subscription. A successful POST's JSON reply is merged into the message template, saved as a
 * received message and posted on the EventBus. Opening a page records the scene and slots in
 * shared scene state.
 */
package app.serviceno.scene

import android.text.TextUtils
import com.drarezo.http.core.OkHttpClientFactory
import com.drarezo.log.MLog
import com.drarezo.muc.api.MucSdk
import com.drarezo.muc.api.interceptor.MucRestInterceptor
import com.branoro.commonui.CommonApplication
import com.branoro.commonui.type.From
import com.branoro.commonui.util.WebHelper
import com.branoro.map.sdk.bean.PluginBean
import com.branoro.mika.biz.COMMA
import com.branoro.mika.biz.COMMA_REGEX
import com.branoro.mika.biz.EQUALS
import com.branoro.mika.biz.EQUALS_REGEX
import com.branoro.mika.biz.currentScene
import com.branoro.mika.biz.sceneParams
import com.branoro.mika.biz.sceneType
import com.branoro.mika.rest.result.MikaScene
import com.branoro.serviceno.bean.ServiceBean
import com.branoro.serviceno.event.ServiceRecPushEvent
import io.reactivex.Observable
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class SceneInvoker {
    private var httpClient: OkHttpClient? = null
    /**
     * Builds the client on first use with the REST interceptor added, then returns the same
     * instance on later calls.
     */
    private fun ensureHttpClient(): OkHttpClient {
        if (httpClient == null) {
            val builder = OkHttpClientFactory.createClientBuilder()
            builder.addInterceptor(MucRestInterceptor())
            httpClient = builder.build()
        }
        return httpClient!!
    }

    // Splits the parameter string into key/value pairs and unescapes the delimiters in them
    private fun splitParams(params: String?): Map<String, String> {
        // Null input gives an empty map. A piece that does not split into exactly two parts at
        // EQUALS_REGEX is dropped, and a repeated key keeps its last value.
        val values = mutableMapOf<String, String>()
        if (params != null) {
            for (p in params.split(COMMA_REGEX)) {
                val kv = p.split(EQUALS_REGEX)
                if (kv.size == 2) {
                    // A backslash before COMMA or EQUALS is removed in both key and value, so
                    // escaped delimiters come through as plain characters.
                    values[kv[0].replace("\\" + COMMA, COMMA.toString()).replace("\\" + EQUALS, EQUALS.toString())] = kv[1].replace("\\" + COMMA, COMMA.toString()).replace("\\" + EQUALS, EQUALS.toString())
                }
            }
        }
        return values
    }

    private fun sendInvokeRequest(sid: Int, scene: MikaScene, slots: Map<String, Any>): Observable<Boolean> {
        // Nothing runs until subscription; execute then blocks the subscribing thread.
        return Observable.fromCallable {
            val url = fillPlaceholders(scene.invokeUrl, slots)
            val params = fillPlaceholders(scene.invokeParams, slots)

            val builder = FormBody.Builder()
            for (p in splitParams(params).entries) {
                builder.add(p.key, p.value)
            }

            val formBody = builder.build()
            // The request is built before the try, so a null or malformed URL ends the Observable
            // with an error instead of emitting false.
            val request = Request.Builder().post(formBody).url(url!!).build()

            try {
                val response = ensureHttpClient().newCall(request).execute()
                // A non-2xx status falls through to the failure log and emits false.
                if (response.isSuccessful) {
                    val jsonStr = response.body()!!.string()
                    // An exception while reading or handling the reply is also caught, so even a
                    // successful response can emit false.
                    handleResponse(sid, scene, slots, jsonStr)
                    return@fromCallable true
                }
            } catch (e: Exception) {
                MLog.e(e)
            }
            MLog.e("调用接口失败,scene:" + scene + " , url:" + scene.invokeUrl)
            return@fromCallable false
        }
    }

    private fun openH5Page(sid: Int, scene: MikaScene, slots: Map<String, Any>): Observable<Boolean> {
        return Observable.fromCallable {
            val url = fillPlaceholders(scene.invokeUrl, slots)
            val params = fillPlaceholders(scene.invokeParams, slots)
            val values = splitParams(params)
            // Parameters go to the plugin as extras only when at least one pair survived
            // splitting.
            if (!values.isEmpty()) {
                PluginBean.getInstance(CommonApplication.getApp()).createExtra(values)
            }
            try {
                WebHelper.intent(CommonApplication.getAppContext())
                        .url(url)
                        .from(From.WEB)
                        .start()
                // The shared scene state is set only after the page started without throwing, so a
                // failed start leaves the previous scene in place.
                sceneType = sid
                currentScene = scene
                sceneParams = slots
                return@fromCallable true
            } catch (e: Exception) {
                MLog.e("调用H5页面,scene:" + scene + " , url:" + scene.invokeUrl)
                return@fromCallable false
            }
        }
    }

    private fun replacePlaceholder(template: String, key: String, value: String): String {
        // Replaces every literal, case-sensitive occurrence of the braced key; for key UID, each
        // {UID} becomes the value.
        return template.replace("{$key}", value)
    }

    // Fills the {C_*} placeholders from the current session and the {M_*} placeholders from the slots
    private fun fillPlaceholders(template: String?, slots: Map<String, Any>): String? {
        // A null template stays null through every step.
        var s = template
        if (s != null) {
            s = replacePlaceholder(s, "C_ACCESS_TOKEN", MucSdk.accessToken())
        }
        if (s != null) {
            s = replacePlaceholder(s, "C_APPKEY", CommonApplication.getApp().baseAppKey)
        }
        if (s != null) {
            s = replacePlaceholder(s, "C_UID", CommonApplication.getApp().lastUid)
        }
        if (s != null) {
            s = replacePlaceholder(s, "C_EMPID", MucSdk.empId())
        }
        if (s != null) {
            s = replacePlaceholder(s, "C_USERNAME", MucSdk.curUserInfo().name)
        }
        // Slot keys are uppercased, so a slot city=Paris fills {M_CITY}. Session placeholders are
        // filled first, so {C_*} text inside a slot value stays unexpanded.
        for (p in slots.entries) {
            if (s != null) {
                s = replacePlaceholder(s, "M_" + p.key.uppercase(), p.value.toString())
            }
        }
        return s
    }

    // Fills the {R_*} placeholders from the response data; a non-zero code yields the response message instead
    private fun fillResponseFields(template: String?, jsonStr: String): String? {
        var filled = template
        try {
            // An empty or unparsable reply leaves the template unchanged.
            if (!TextUtils.isEmpty(jsonStr)) {
                val result = JSONObject(jsonStr)
                // optInt gives 0 when code is absent, so a reply without a code takes the success
                // path.
                if (result.optInt("code") == 0) {
                    val data = result.optJSONObject("data")
                    // A missing data object makes keys() throw, and the catch then returns what
                    // was filled so far. Example: data {"orderId":"42"} turns {R_ORDERID} into 42.
                    for (p in data.keys()) {
                        if (filled != null) {
                            filled = replacePlaceholder(filled!!, "R_" + p.uppercase(), data.optString(p))
                        }
                    }
                } else {
                    // On a non-zero code the template is discarded and msg is returned, which is
                    // empty text when absent.
                    return result.optString("msg")
                }
            }
        } catch (e: Exception) {
            MLog.e(e)
        }
        return filled
    }

    fun handleResponse(sid: Int, scene: MikaScene, slots: Map<String, Any>, responseStr: String) {
        // Session and slot placeholders are filled before response fields, so {M_*} text that
        // appears in a response value is not expanded.
        var content = fillPlaceholders(scene.msgTemplate, slots)
        content = fillResponseFields(content, responseStr)
        // The text is saved under the service id, and the returned record is posted so that
        // subscribers receive the new message.
        val recInfo = ServiceBean.getInstance().saveText(sid, false, content)
        val recPushEvent = ServiceRecPushEvent(sid, recInfo)
        EventBus.getDefault().post(recPushEvent)
    }

    fun invoke(sid: Int, scene: MikaScene, slots: Map<String, Any>): Observable<Boolean> {
        // Any invokeWay other than 1 or 2 emits false without doing anything.
        return if (scene.invokeWay == 1) sendInvokeRequest(sid, scene, slots)
        else if (scene.invokeWay == 2) openH5Page(sid, scene, slots)
        else Observable.just(false)
    }
}
