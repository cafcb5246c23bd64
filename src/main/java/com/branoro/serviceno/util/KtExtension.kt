package com.branoro.serviceno.util

import org.json.JSONArray
import org.json.JSONObject

/**
 * Calls [each] for every element of the array that can be read as [clazz];
 * only [JSONObject] elements are supported, others are skipped.
 */
inline fun <reified T>JSONArray.forEach(clazz: Class<*> ,each: (T?) -> Unit) {
    // The range includes length(). optJSONObject returns null at that index, so no callback runs
    // for it.
    for (index in 0..length()) {
        try {
            val item: T? = when (clazz) {
                JSONObject::class.java -> {
                    optJSONObject(index) as? T
                }
                else -> { null }
            }
            // Missing or non-object elements are null here and never reach each.
            item?.let { each(item) }
        } catch (e: Exception) {}
    }
}
