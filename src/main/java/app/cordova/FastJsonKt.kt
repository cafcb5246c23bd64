package app.cordova

import org.json.JSONArray
import org.json.JSONObject

/**
 * 将 fastjson 的 JSONArray 转为 org.json 的 JSONArray（经 JSON 字符串中转）
 */
fun com.alibaba.fastjson.JSONArray.toJSONArray(): JSONArray {
    // Round-trips through a JSON string, so the result is a separate copy; malformed output throws
    // JSONException.
    return JSONArray(toJSONString())
}

/**
 * 将 fastjson 的 JSONObject 转为 org.json 的 JSONObject（经 JSON 字符串中转）
 */
fun com.alibaba.fastjson.JSONObject.toJSONObject(): JSONObject {
    return JSONObject(toJSONString())
}
