/*
 * Defines one object that is both SharedPreferences and its Editor, so reads and writes go through
 * the same instance and every put returns it for chaining. The companion sets up MMKV and builds
 * instances: newInstance and getDefault create a new McPreferencesImpl on each call, and ashmem
 * builds an AshmemPreferences. By default, apply is redirected to commit, and listener
 * registration is accepted but does nothing.
 */
package com.drarezo.util

import android.content.Context
import android.content.SharedPreferences
import android.os.Parcelable
import android.text.TextUtils
import com.tencent.mmkv.MMKV

interface McPreferences : SharedPreferences, SharedPreferences.Editor {

    companion object {

        /**
         * 默认密钥
         */
        const val MMKV_CRYPT_KEY = "drarezo"

        /**
         * default SharedPreferences mode
         */
        const val SINGLE_PROCESS_MODE: Int = MMKV.SINGLE_PROCESS_MODE

        /**
         * multi-process, inter-process lock
         */
        const val MULTI_PROCESS_MODE: Int = MMKV.MULTI_PROCESS_MODE

        /**
         * MMKV 根目录为空时才初始化
         **/
        @JvmStatic
        fun init(context: Context) {
            // Checking the root dir makes repeated calls harmless; it has to run before any
            // MMKV-backed instance is built.
            if (TextUtils.isEmpty(MMKV.getRootDir()))
                MMKV.initialize(context)
        }

        @JvmStatic
        fun getRootDir(): String? {
            return MMKV.getRootDir()
        }

        /**
         * 使用默认密钥的实例
         * @param mode 默认 SINGLE_PROCESS_MODE模式 [SINGLE_PROCESS_MODE]
         */
        @JvmStatic
        fun newInstance(mmapID: String?, mode: Int = SINGLE_PROCESS_MODE): McPreferences {
            return McPreferencesImpl(mmapID, mode)
        }

        /**
         * 指定cryptKey的实例
         */
        @Deprecated(
            "Custom cryptKey is deprecated",
            ReplaceWith("McPreferences.newInstance(mmapID, mode)", "com.drarezo.util.McPreferences.Companion")
        )
        /**
         * Unlike the two-argument overload, leaving cryptKey out here passes null rather than the
         * default key to McPreferencesImpl.
         */
        @JvmStatic
        fun newInstance(mmapID: String?, mode: Int = SINGLE_PROCESS_MODE, cryptKey: String? = null): McPreferences {
            return McPreferencesImpl(mmapID, mode, cryptKey)
        }

        /**
         * @param mmapID 默认为 "default"
         */
        @JvmStatic
        @JvmOverloads
        fun ashmem(context: Context, mmapID: String = "default"): McPreferences {
            return AshmemPreferences(context, mmapID)
        }

        /**
         * return default MMKV instance: SINGLE_PROCESS_MODE;
         */
        @JvmStatic
        fun getDefault(): McPreferences {
            // Builds a new wrapper on every call instead of reusing one.
            return McPreferencesImpl(null, SINGLE_PROCESS_MODE)
        }
    }

    fun size(): Long

    /**
     * Makes apply behave exactly like commit, returning only once commit has returned.
     */
    override fun apply() {
        commit()
    }

    fun cryptKey(): String?
    fun allKeys(): Array<String>?

    override fun clear(): McPreferences

    fun <T : Parcelable> getParcelable(key: String, tClass: Class<T>): T?

    fun putParcelable(key: String, value: Parcelable): McPreferences

    fun resetCryptKeyToDefault()

    /**
     * import from SharedPreferences, only import once
     */
    fun importFromSharedPreferences(preferences: SharedPreferences)

    /**
     * Listeners are dropped, so no change callback ever fires from implementations that keep these
     * defaults.
     */
    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {}

    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {}

    override fun putBoolean(key: String?, value: Boolean): McPreferences

    override fun putFloat(key: String?, value: Float): McPreferences

    override fun putInt(key: String?, value: Int): McPreferences

    override fun putLong(key: String?, value: Long): McPreferences

    override fun putString(key: String?, value: String?): McPreferences

    override fun putStringSet(key: String?, values: MutableSet<String>?): McPreferences
    override fun remove(key: String?): McPreferences
}
