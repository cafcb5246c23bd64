/*
 * Supplies the HotfixProcessor implementation registered for ServiceLoader, loading providers
 * lazily on first access.
 */
package com.drarezo.hotfix

import app.config.hotfix.HotfixProcessor
import java.util.ServiceLoader

object HotfixService {

    private val hotfixProcessorLoader: ServiceLoader<HotfixProcessor> by lazy {
        ServiceLoader.load(HotfixProcessor::class.java)
    }

    @JvmStatic
    val hotfixProcessor: HotfixProcessor
        get() {
            // Throws NoSuchElementException when no provider is registered.
            return hotfixProcessorLoader.first()
        }
}
