/*
 * Implements McPreferences by forwarding each read and write to one MMKV instance chosen in the
 * constructor. A null or empty mmapID opens MMKV's default store, and any other ID opens a named
 * store. Both use the given mode and the default crypt key unless another key is passed. edit
 * returns this, so each put writes straight to MMKV and commit adds no batching step.
 */
package com.drarezo.util

import android.content.SharedPreferences
import android.os.Parcelable
import com.tencent.mmkv.MMKV

class McPreferencesImpl(
    mmapID: String?,
    val mode: Int,
    cryptKey: String? = McPreferences.MMKV_CRYPT_KEY
) : McPreferences {
    internal val mmkv: MMKV

    init {
        // The !! turns a null result from MMKV into a NullPointerException during construction.
        mmkv = if (mmapID.isNullOrEmpty()) MMKV.defaultMMKV(mode, cryptKey)!!
        else MMKV.mmkvWithID(mmapID, mode, cryptKey)!!
    }

    override fun size(): Long = mmkv.count()
    override fun cryptKey(): String? = mmkv.cryptKey()
    override fun allKeys(): Array<String>? = mmkv.allKeys()
    /**
     * Returns this so clear can be chained like the put methods.
     */
    override fun clear(): McPreferences = apply { mmkv.clear() }
    override fun commit(): Boolean = mmkv.commit()

    override fun resetCryptKeyToDefault() {
        mmkv.checkReSetCryptKey(McPreferences.MMKV_CRYPT_KEY)
    }

    override fun <T : Parcelable> getParcelable(key: String, tClass: Class<T>): T? {
        return mmkv.decodeParcelable(key, tClass)
    }

    override fun putParcelable(key: String, value: Parcelable): McPreferences {
        return this.apply { mmkv.encode(key, value) }
    }

    override fun importFromSharedPreferences(preferences: SharedPreferences) {
        // The import flag lives in the same store as user data, so it is counted by size and
        // allKeys, and clear removes it, which lets a later call import again.
        if (!mmkv.getBoolean(IMPORT_FLAG, false)) {
            mmkv.importFromSharedPreferences(preferences)
            preferences.edit().clear().commit()
            // The flag is written last, so if importing or clearing the source throws, the next
            // call retries the import.
            mmkv.putBoolean(IMPORT_FLAG, true)
        }
    }

    override fun edit(): McPreferences {
        return this
    }

    override fun getBoolean(key: String?, defValue: Boolean): Boolean = mmkv.getBoolean(key, defValue)
    override fun contains(key: String?): Boolean = mmkv.contains(key)
    override fun getStringSet(key: String?, defValues: MutableSet<String>?): MutableSet<String>? {
        return mmkv.getStringSet(key, defValues)
    }

    override fun getString(key: String?, defValue: String?): String? = mmkv.getString(key, defValue)
    override fun getFloat(key: String?, defValue: Float): Float = mmkv.getFloat(key, defValue)
    override fun getAll(): MutableMap<String, *> = mmkv.all
    override fun getInt(key: String?, defValue: Int): Int = mmkv.getInt(key, defValue)
    override fun getLong(key: String?, defValue: Long): Long = mmkv.getLong(key, defValue)

    override fun putBoolean(key: String?, value: Boolean): McPreferences = apply { mmkv.putBoolean(key, value) }
    override fun putFloat(key: String?, value: Float): McPreferences = apply { mmkv.putFloat(key, value) }
    override fun putInt(key: String?, value: Int): McPreferences = apply { mmkv.putInt(key, value) }
    override fun putLong(key: String?, value: Long): McPreferences = apply { mmkv.putLong(key, value) }
    override fun putString(key: String?, value: String?): McPreferences = apply { mmkv.putString(key, value) }
    override fun putStringSet(key: String?, values: MutableSet<String>?): McPreferences = apply {
        mmkv.putStringSet(key, values)
    }

    override fun remove(key: String?): McPreferences = apply { mmkv.remove(key) }

    companion object {
        private const val IMPORT_FLAG = "importFlag"
    }
}
