package com.drarezo.im.api.manager

import com.drarezo.im.api.MIMClient
import com.drarezo.util.McPreferences

/** Key-value stores of the IM engine (MMKV-backed McPreferences). */
interface MmkvManager {
    fun mmkv(): McPreferences

    fun myMmkv(): McPreferences

    fun importSharedPreferences()

    fun mmkv4NonTrace(): McPreferences

    companion object {
        @JvmStatic
        fun get(): MmkvManager = MIMClient.getManager(MmkvManager::class.java)
    }
}
