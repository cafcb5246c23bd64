/*
 * Implements McPreferences over a single MMKV instance backed by anonymous shared memory and
 * opened in multi-process mode. Every getter passes straight to mmkv. Each put, remove and clear
 * changes the store at once and returns this, so calls can be chained. edit() returns the same
 * object, so no separate editor or pending batch exists.
 */
package com.drarezo.util

import android.content.Context
import android.content.SharedPreferences
import android.os.Parcelable

import com.tencent.mmkv.MMKV

/**
 * Callers that omit cryptKey get the default key. resetCryptKeyToDefault does nothing, so the key
 * given at construction stays for the object's whole life.
 */
class AshmemPreferences(context: Context, mmapID: String, cryptKey: String? = "PLACEHOLDER_KEY") : McPreferences {
    override fun resetCryptKeyToDefault() {
        //ignore
    }
    @JvmField
    val mmkv: MMKV = MMKV.mmkvWithAshmemID(context, mmapID, MMKV.pageSize(), MMKV.MULTI_PROCESS_MODE, cryptKey)!!
    override fun allKeys(): Array<String>? {
        return mmkv.allKeys()
    }

    /**
     * apply and both listener methods use McPreferences' own implementations rather than mmkv,
     * unlike commit, which calls mmkv directly.
     */
    override fun apply() {
        super.apply()
    }

    override fun commit(): Boolean {
        return mmkv.commit()
    }

    override fun contains(key: String?): Boolean {
        return mmkv.contains(key)
    }

    override fun cryptKey(): String? {
        return mmkv.cryptKey()
    }

    override fun getAll(): Map<String, *> {
        return mmkv.all
    }

    override fun getBoolean(key: String?, defValue: Boolean): Boolean {
        return mmkv.getBoolean(key, defValue)
    }

    override fun getFloat(key: String?, defValue: Float): Float {
        return mmkv.getFloat(key, defValue)
    }

    override fun getInt(key: String?, defValue: Int): Int {
        return mmkv.getInt(key, defValue)
    }

    override fun getLong(key: String?, defValue: Long): Long {
        return mmkv.getLong(key, defValue)
    }

    override fun <T: Parcelable>getParcelable(key: String, tClass: Class<T>): T? {
        return mmkv.decodeParcelable(key, tClass)
    }

    override fun getString(key: String?, defValue: String?): String? {
        return mmkv.getString(key, defValue)
    }

    override fun getStringSet(key: String?, defValues: Set<String>?): Set<String>? {
        return mmkv.getStringSet(key, defValues)
    }

    override fun importFromSharedPreferences(preferences: SharedPreferences) {
        mmkv.importFromSharedPreferences(preferences)
    }

    override fun putParcelable(key: String, value: Parcelable): McPreferences {
        mmkv.encode(key, value)
        return this
    }

    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {
        super.registerOnSharedPreferenceChangeListener(listener)
    }

    /**
     * MMKV's count() gives the number of stored keys, not bytes.
     */
    override fun size(): Long {
        return mmkv.count()
    }

    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {
        super.unregisterOnSharedPreferenceChangeListener(listener)
    }

    override fun clear(): McPreferences {
        mmkv.clear()
        return this
    }

    override fun putBoolean(key: String?, value: Boolean): McPreferences {
        mmkv.putBoolean(key, value)
        return this
    }

    override fun putFloat(key: String?, value: Float): McPreferences {
        mmkv.putFloat(key, value)
        return this
    }

    override fun putInt(key: String?, value: Int): McPreferences {
        mmkv.putInt(key, value)
        return this
    }

    override fun putLong(key: String?, value: Long): McPreferences {
        mmkv.putLong(key, value)
        return this
    }

    override fun putString(key: String?, value: String?): McPreferences {
        mmkv.putString(key, value)
        return this
    }

    override fun putStringSet(key: String?, values: MutableSet<String>?): McPreferences {
        mmkv.putStringSet(key, values)
        return this
    }

    override fun remove(key: String?): McPreferences {
        mmkv.remove(key)
        return this
    }

    /**
     * Returns this rather than a new editor, so writes made through the result are already visible
     * to readers before apply or commit is called.
     */
    override fun edit(): McPreferences {
        return this
    }
}
