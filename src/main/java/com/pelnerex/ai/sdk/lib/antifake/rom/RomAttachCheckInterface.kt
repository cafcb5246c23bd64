/*
 * Contract for a ROM check: start it with a callback, then feed it each camera preview frame.
 */
package com.pelnerex.ai.sdk.lib.antifake.rom

import android.hardware.Camera

interface RomAttachCheckInterface {
    fun startCheck(callBack: RomAttackCheck.CallBack): Boolean
    fun onPreviewFrame(
        data: ByteArray,
        camera: Camera
    )
}
