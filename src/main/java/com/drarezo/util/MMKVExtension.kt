/*
 * Hands out McPreferences wrappers from an eight-entry LRU cache keyed by the mode followed by the
 * store ID, so repeated lookups for the same pair reuse one wrapper until it is evicted. Default
 * stores are keyed by the mode alone.
 */
package com.drarezo.util

import androidx.collection.LruCache

@Deprecated("MMKVExtension is deprecated", ReplaceWith("McPreferences"))
class MMKVExtension {
    companion object {
        private val map = LruCache<String, McPreferences>(8)

        @JvmStatic
        fun memoryKV() = ProcessMemoryCache.getInstance()

        @JvmStatic
        fun mmkvWithIDcrypt(mmapID: String) =
            map["${McPreferences.MULTI_PROCESS_MODE}${mmapID}"] ?: McPreferencesImpl(
                mmapID,
                McPreferences.MULTI_PROCESS_MODE
            ).also { map.put("${McPreferences.MULTI_PROCESS_MODE}${mmapID}", it) }

        @JvmStatic
        fun mmkvWithIDcrypt(mmapID: String, mode: Int): McPreferences {
            // Asking for any mode other than single-process drops the cached single-process
            // wrapper for the same ID, so a later single-process call builds a fresh one.
            if (mode != McPreferences.SINGLE_PROCESS_MODE) map.remove("${McPreferences.SINGLE_PROCESS_MODE}${mmapID}")
            return map["${mode}${mmapID}"] ?: McPreferencesImpl(mmapID, mode).also {
                map.put(
                    "${mode}${mmapID}",
                    it
                )
            }
        }

        @JvmStatic
        fun defaultMMKV(): McPreferences {
            // A cached multi-process default wins over a single-process one; with neither cached,
            // a single-process default is created and cached.
            return map["${McPreferences.MULTI_PROCESS_MODE}"] ?: map["${McPreferences.SINGLE_PROCESS_MODE}"]
            ?: McPreferencesImpl(null, McPreferences.SINGLE_PROCESS_MODE).also { map.put("${McPreferences.SINGLE_PROCESS_MODE}", it) }
        }

        @JvmStatic
        fun defaultMMKV(mode: Int): McPreferences {
            if (mode != McPreferences.SINGLE_PROCESS_MODE) map.remove("${McPreferences.SINGLE_PROCESS_MODE}")
            return map["$mode"] ?: McPreferencesImpl(null, mode).also { map.put("$mode", it) }
        }
    }
}
