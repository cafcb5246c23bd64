package app.core.common.util

import com.google.gson.JsonArray
import com.google.gson.JsonParser

/**
 * Reads the id lists a message carries (atIds, atAppkeys, readIds, readAppkeys): each is stored
 * as a JSON array of strings, e.g. ["alice","bob"]. No list, or an empty one, gives no ids.
 */
object IdListParser {
    @JvmStatic
    fun parse(json: String?): List<String> {
        if (json.isNullOrBlank()) {
            return emptyList()
        }
        val element = JsonParser.parseString(json)
        if (element.isJsonNull) {
            return emptyList()
        }
        if (!element.isJsonArray) {
            return listOf(element.asString)
        }
        val array: JsonArray = element.asJsonArray
        return array.filter { !it.isJsonNull }.map { it.asString }
    }
}
