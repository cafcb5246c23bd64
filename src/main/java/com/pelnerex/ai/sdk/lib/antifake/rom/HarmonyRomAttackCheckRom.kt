/*
 * Detects a suspicious camera feed by driving exposure compensation between its maximum and
 * minimum and comparing frame brightness. Too little change is treated as suspect. startCheck arms
 * a run. onPreviewFrame then moves through three stages: a first frame that raises exposure, a
 * sample taken at maximum, and a sample taken at minimum that ends the run. At the end, checkOver
 * decides the outcome, and a suspect run is repeated until maxSuspectCount is reached before it is
 * reported. Every run's per-frame state is cleared by reset.
 */
package com.pelnerex.ai.sdk.lib.antifake.rom

import android.hardware.Camera
import android.os.SystemClock
import android.util.Log
import com.pelnerex.ai.sdk.lib.antifake.NativeAntiFake

class HarmonyRomAttackCheckRom(private val romAttackCheckConfig: RomAttackCheckConfig) : RomAttachCheckInterface {

    companion object {
        val isHarmonyOs: Boolean
            get() {
                // A found brand caches true or false, and any exception caches false. A null brand
                // returns false without caching, so a later call looks again.
                return _isHarmonyOs ?: let {
                    _isHarmonyOs = try {
                        Class.forName("com.huawei.system.BuildEx").let {
                            // 取不到品牌时直接返回,不缓存结果
                            val osBrand = it.getMethod("getOsBrand").invoke(it) ?: return false
                            "harmony".equals(osBrand.toString(), true)
                        }
                    } catch (throwable: Throwable) {
                        false
                    }
                    _isHarmonyOs!!
                }
            }

        private var _isHarmonyOs: Boolean? = null
    }

    interface InnerCallBack {
        fun checkOver()
    }

    private var isStart = false
    private var mPreviewWidth = 0
    private var mPreviewHeight = 0
    private var mCallBack: InnerCallBack? = null

    private var mCamera: Camera? = null
    private var suspectCount = 0
    private fun logD(content: String) {
        if (!romAttackCheckConfig.isOpenLog) return
        Log.d(TAG, content)
    }

    private fun logE(content: String) {
        if (!romAttackCheckConfig.isOpenLog) return
        Log.e(TAG, content)
    }

    override fun startCheck(callBack: RomAttackCheck.CallBack): Boolean {
        // A second start while a run is active is refused with false.
        if (isStart) return false
        isStart = true
        val firstCheck = callBack
        this.mCallBack = object : InnerCallBack {

            override fun checkOver() {
                // The outcome is suspect when exposure barely changed the brightness; for example,
                // maxLight 120 and minLight 95 give a difference of 25, which is below a
                // harmonyLightDiff of 40.
                val has = maxLight - minLight < romAttackCheckConfig.harmonyLightDiff
                // Clears isStart and the frame state first, because startCheck refuses to start
                // while isStart is still set.
                reset()
                if (has) {
                    //出现一次疑似就再进行一次
                    suspectCount++
                }
                // With maxSuspectCount 2, a first suspect run raises the count to 1 and starts
                // another run. A second suspect run reaches 2 and reports true, while any clean
                // run reports false at once.
                if (has && suspectCount < romAttackCheckConfig.maxSuspectCount) {
                    logE("有嫌疑是rom")
                    startCheck(firstCheck)
                } else {
                    if (has) {
                        logE("rom攻击")
                    }
                    callBack.romAttackCheckOver(has, emptyList())
                    suspectCount = 0
                }
            }

        }
        return true
    }

    override fun onPreviewFrame(
        data: ByteArray,
        camera: Camera
    ) {
        // Frames are ignored until startCheck arms a run.
        if (!isStart) return
        if (this.mCamera != camera) {
            this.mCamera = camera
        }
        updatePreviewWH()
        val currentTime = SystemClock.elapsedRealtime()
        // The first frame only raises exposure to its maximum and starts the timer; no brightness
        // is measured from it.
        if (isFirst) {
            mCamera?.let { camera ->
                try {
                    val parameters = camera.parameters
                    //先将曝光补偿调到最大
                    parameters.exposureCompensation = parameters.maxExposureCompensation
                    camera.parameters = parameters
                } catch (e: Throwable) {
                }
            }
            lastUpdateTime = currentTime
            isFirst = false
            return
        }
        //每隔harmonyChangeTime毫秒更新一次
        if ((currentTime - lastUpdateTime) > romAttackCheckConfig.harmonyChangeTime) {
            lastUpdateTime = currentTime
            // Brightness is read from the raw frame using the cached preview size.
            val light = NativeAntiFake.nativeGetImgLight(data, mPreviewWidth, mPreviewHeight, 0)
            mCamera?.let { camera ->
                try {
                    val parameters = camera.parameters
                    if (parameters.exposureCompensation == parameters.maxExposureCompensation) {
                        maxLight = light
                        logD("亮度值:${light}  曝光值:${parameters.exposureCompensation} maxLight:${maxLight}  minLight:${minLight}")
                        parameters.exposureCompensation = parameters.minExposureCompensation
                    } else {
                        minLight = light
                        logD("亮度值:${light}  曝光值:${parameters.exposureCompensation} maxLight:${maxLight}  minLight:${minLight}")
                        parameters.exposureCompensation = 0
                        // checkOver runs reset, which nulls mCamera, but the local camera
                        // reference still applies the zero exposure on the next line.
                        mCallBack?.checkOver()
                    }
                    camera.parameters = parameters
                } catch (e: Throwable) {
                }
            }
        }

    }

    private fun reset() {
        mPreviewWidth = 0
        mPreviewHeight = 0
        mCamera = null
        isFirst = true
        isStart = false
        maxLight = -1f
        minLight = -1f
        lastUpdateTime = -1
    }


    private fun updatePreviewWH() {
        // The preview size is read only while a dimension is unset, so each run reads it once
        // after reset zeroes it.
        if (mPreviewHeight == 0 || mPreviewWidth == 0) {
            mCamera?.let {
                it.parameters?.let { parameters ->
                    mPreviewWidth = parameters.previewSize.width
                    mPreviewHeight = parameters.previewSize.height
                }
            }
        }
    }

    private var lastUpdateTime: Long = 0
    private var isFirst = true
    /**
     * -1 marks a brightness that has not been sampled yet.
     */
    private var maxLight = -1f
    private var minLight = -1f

}
