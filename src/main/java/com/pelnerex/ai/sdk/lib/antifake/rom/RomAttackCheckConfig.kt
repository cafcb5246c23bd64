/*
 * Holds the tuning values for a light-change check, kept on each instance. Every field reads its
 * start value from the matching field of GlobalRomAttackCheckConfig once, when the instance is
 * built. After that, setting a field changes only this instance.
 */
package com.pelnerex.ai.sdk.lib.antifake.rom

/**
 * These top-level constants give a 400 to 550 range plus a 2000 total.
 */
const val MIN_TIME = 400
const val MAX_TIME = 550
const val CHECK_ALL_TIME = 2000

/**
 * @property lowLightRangeMin Float 低光度最小值
 * @property middleLightRangeMin Float 中光度值
 * @property heightLightRangeMin Float 高光度值
 */
class RomAttackCheckConfig {
    /**
     * Internal, so only code in the same module can read or change these fields.
     */
    internal var isOpenLog = GlobalRomAttackCheckConfig.isOpenLog
    internal var changeTimeMin = GlobalRomAttackCheckConfig.changeTimeMin
    internal var changeTimeMax = GlobalRomAttackCheckConfig.changeTimeMax
    internal var changeCountMin = GlobalRomAttackCheckConfig.changeCountMin
    internal var changeCountMax = GlobalRomAttackCheckConfig.changeCountMax
    internal var checkAllTime = GlobalRomAttackCheckConfig.checkAllTime
    /**
     * The light ranges come as min and max pairs for the low, middle and high levels.
     */
    internal var lowLightRangeMin = GlobalRomAttackCheckConfig.lowLightRangeMin
    internal var lowLightRangeMax = GlobalRomAttackCheckConfig.lowLightRangeMax
    internal var middleLightRangeMin = GlobalRomAttackCheckConfig.middleLightRangeMin
    internal var middleLightRangeMax = GlobalRomAttackCheckConfig.middleLightRangeMax
    internal var heightLightRangeMin = GlobalRomAttackCheckConfig.heightLightRangeMin
    internal var heightLightRangeMax = GlobalRomAttackCheckConfig.heightLightRangeMax
    internal var minLightDiff = GlobalRomAttackCheckConfig.minLightDiff
    internal var maxSuspectCount = GlobalRomAttackCheckConfig.maxSuspectCount
    /**
     * The harmony values are kept apart from minLightDiff and the changeTime range.
     */
    internal var harmonyLightDiff = GlobalRomAttackCheckConfig.harmonyLightDiff
    internal var harmonyChangeTime = GlobalRomAttackCheckConfig.harmonyChangeTime
}
