/*
 * Lets Room store a StickerLocaleMap as a JSON text column, converting in both directions with a
 * new Gson instance on each call.
 */
package app.sticker.dao

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.drarezo.sticker.model.StickerLocaleMap

class StickerLocaleConverter {

    @TypeConverter
    fun fromJson(json: String?): StickerLocaleMap? {
        return Gson().fromJson(json, StickerLocaleMap::class.java)
    }

    @TypeConverter
    fun toJson(map: StickerLocaleMap?): String? {
        return Gson().toJson(map)
    }

}
