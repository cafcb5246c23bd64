/*
 * Holds the server config as a map from each code to its JSON object. It is parceled by writing
 * the whole map as one JSON string through the shared Gson from SysConfigClient.
 */
package com.drarezo.sysconfig

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.branoro.rest.result.ServerInfoResult
import java.util.HashMap
import java.util.LinkedHashMap

/**
 * 存储配置数据的数据结构，默认初始化时为空返回
 */
class SysConfigData : Parcelable {
    var value: MutableMap<String, JsonObject> = HashMap()
    fun containsCode(code: String): Boolean {
        return value.containsKey(code)
    }

    fun getSysConfigJsonObject(code: String): JsonObject? {
        return value[code]
    }

    /**
     * Returns null when the code or the key is absent. asString throws for values that are not
     * JSON primitives, such as nested objects.
     */
    fun getSysConfigValue(code: String, key: String): String? {
        return getSysConfigJsonObject(code)?.get(key)?.asString
    }

    val isEmpty: Boolean
        get() = value.isEmpty()

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(SysConfigClient.gson.toJson(value))
    }

    constructor()

    /**
     * Items are copied in list order, so a repeated code keeps the value of its last item.
     */
    constructor(data: List<ServerInfoResult>) : this() {
        for (item in data) {
            val code = item.code
            val jsonObj = item.value
            value[code] = jsonObj
        }
    }

    constructor(bundle: Parcel) : this() {
        // Reads the single string that writeToParcel wrote. If Gson returns null, as it does for a
        // null string, an empty map is used instead.
        val json = bundle.readString()
        value = SysConfigClient.gson.fromJson(json, object : TypeToken<Map<String, JsonObject>>() {

        }.type) ?: LinkedHashMap()
    }

    /**
     * 在Android Parcelable接口中的Creator对象，反序列化方法
     */
    companion object CREATOR : Parcelable.Creator<SysConfigData> {
        override fun createFromParcel(parcel: Parcel): SysConfigData {
            return SysConfigData(parcel)
        }

        override fun newArray(size: Int): Array<SysConfigData?> {
            return arrayOfNulls(size)
        }

    }
}
