/*
 * Turns a JSON array of locale entries into a StickerLocaleMap keyed by locale name. It returns
 * null, not an empty map, when nothing was found.
 */
package com.drarezo.sticker.model

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

class StickerLocaleJsonDeserializer : JsonDeserializer<StickerLocaleMap> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): StickerLocaleMap? {
        val localeMap = StickerLocaleMap()
        if (json.isJsonArray) {
            val jsonArray = json.asJsonArray
            for (element in jsonArray) {
                if (element.isJsonObject) {
                    // For example, {"locale":{"name":"en"},"value":"Hi"} stores "Hi" under "en". A
                    // missing key or non-object locale throws instead of skipping the entry.
                    val locale = element.asJsonObject["locale"].asJsonObject["name"].asString
                    val value = element.asJsonObject["value"].asString
                    localeMap[locale] = value
                }
            }
        }
        // This also returns null for input that is not an array, or an array with no object
        // elements.
        return if (localeMap.isEmpty()) null else localeMap
    }
}
