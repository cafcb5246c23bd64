package com.pelnerex.ai.sdk.lib.antifake.rom

/**
 * This is a top-level constant, so the name TAG is taken for the whole package.
 */
const val TAG = "RomAttackCheck"
