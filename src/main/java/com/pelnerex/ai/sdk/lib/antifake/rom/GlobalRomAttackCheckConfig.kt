/*
 * Process-wide mutable thresholds for the ROM check: brightness ranges, timing and count limits,
 * light differences and a log switch.
 */
package com.pelnerex.ai.sdk.lib.antifake.rom

object GlobalRomAttackCheckConfig {
    var lowLightRangeMin: Float = 0f
    var lowLightRangeMax: Float = 100.0f
    var middleLightRangeMin: Float = 50f
    var middleLightRangeMax: Float = 190f
    var heightLightRangeMin: Float = 140f
    var heightLightRangeMax: Float = 256f
    var changeTimeMin: Int = 400
    var changeTimeMax: Int = 550
    var changeCountMin: Int = 3
    var changeCountMax: Int = 5
    var checkAllTime: Int = 2000
    var minLightDiff: Int = 50
    var isOpenLog: Boolean = false
    var maxSuspectCount: Int = 2
    var harmonyLightDiff: Int = 40
    var harmonyChangeTime: Int = 1000
}
