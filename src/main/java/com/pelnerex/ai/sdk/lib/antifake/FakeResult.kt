package com.pelnerex.ai.sdk.lib.antifake

/**
 * What the anti-fake check found on the device.
 */
data class FakeResult(
    val isBlackApp: Boolean,
    val isRoot: Boolean,
    val isHooked: Boolean,
    val isVirtualApp: Boolean,
    val isOpenAdb: Boolean,
    val isEmulator: Boolean
)
