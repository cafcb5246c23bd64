/*
 * Gives out one TinkerHotfixProcessor for the whole process, created on the first call through
 * Kotlin's synchronized lazy.
 */
package com.drarezo.tinker

object TinkerHotfixObject {
    private val hotfixProcessorLazy = lazy {
        TinkerHotfixProcessor()
    }

    fun getHotfixProcessor(): TinkerHotfixProcessor {
        return hotfixProcessorLazy.value
    }
}
