/*
 * Walks a JSONArray and hands each JSONObject element to the callback, only when clazz is
 * JSONObject. Exceptions per element are ignored.
 */
package app.util.data

import org.json.JSONArray
import org.json.JSONObject

fun <T> JSONArray.forEachOfType(clazz: Class<T>, each: (value: T) -> Unit) {
    val jsonArray = this
    for (index in 0..jsonArray.length()) {
        try {
            var value: T ? = null
            if (clazz == JSONObject::class.java) {
                value  = (jsonArray.optJSONObject(index)) as T ?
            }
            if (value != null) {
                each(value!!)
            }
        } catch (ignore: Exception) { }
    }
}
