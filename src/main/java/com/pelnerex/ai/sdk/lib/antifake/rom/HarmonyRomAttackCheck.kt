/*
 * Log tag used by the Harmony ROM check's logging.
 */
package com.pelnerex.ai.sdk.lib.antifake.rom

const val TAG: String = "HarmonyRomAttackCheck"
