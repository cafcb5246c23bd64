/*
 * Detects a replayed or injected camera feed by stepping the camera's exposure compensation
 * through a random schedule and checking that measured frame brightness follows it. startCheck
 * builds the schedule and arms a run. Each frame given to onPreviewFrame advances the run,
 * switching exposure once a segment's time has passed and sampling brightness around each switch.
 * calculateLightValue averages those samples into the result for the segment that just ended;
 * after the last segment it hands all results to the inner callback, which judges them against the
 * config and may rerun before reporting. On HarmonyOS the work is delegated to
 * HarmonyRomAttackCheckRom.
 */
package com.pelnerex.ai.sdk.lib.antifake.rom

import android.hardware.Camera
import android.os.SystemClock
import android.util.Log

import com.pelnerex.ai.sdk.lib.antifake.NativeAntiFake

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.random.Random

class RomAttackCheck(private val romAttackCheckConfig: RomAttackCheckConfig = RomAttackCheckConfig()
) :
    RomAttachCheckInterface {

    private val TAG = "RomAttackCheck"

    /**
     * Set when the schedule runs out at a switch; the next frame then finishes the final average
     * and triggers the callback.
     */
    private var isCheckOver: Boolean = false
    /**
     * Time of the last exposure switch in elapsedRealtime milliseconds; each segment's length is
     * measured from it.
     */
    private var lastChangeExposureTime = 0L
    /**
     * Guards against overlapping runs: startCheck refuses while this is true, and only reset
     * clears it.
     */
    private var isStart = false

    private var mCamera: Camera? = null
    private var mPreviewWidth = 0
    private var mPreviewHeight = 0
    private var mCallBack: InnerCallBack? = null

    /**
     * Remaining schedule, consumed from the front one entry per switch.
     */
    private var allExposureTime: MutableList<ExposureTime> = mutableListOf()
    private var curExposureTime: ExposureTime? = null
    /**
     * Previous frame's bytes, used as a sample from just before a switch.
     */
    private var lastFrameData: ByteArray? = null

    /**
     * Brightness samples for the segment now ending: two taken at switch time and a third on the
     * next frame.
     */
    private val mLightValues = mutableListOf<Float>()
    /**
     * One entry per applied exposure, in schedule order; light stays -1 until its average is
     * filled in.
     */
    private val mExposureResults = mutableListOf<ExposureResult>()
    /**
     * Start at opposite ends so the first mean within 0–255 becomes both the minimum and the
     * maximum.
     */
    private var minLight = 255f
    private var maxLight = 0f

    /**
     * Once set, every frame goes to it and this object's own run state is not used.
     */
    private var harmonyRomAttackCheck: RomAttachCheckInterface? = null

    override fun onPreviewFrame(data: ByteArray, camera: Camera) {
        if (harmonyRomAttackCheck != null) {
            harmonyRomAttackCheck?.onPreviewFrame(data, camera)
        } else {
            if (!isStart) {
                return
            }
            // Refreshed from each frame because reset clears the camera after every run.
            if (mCamera != camera) {
                mCamera = camera
            }
            updatePreviewWH()
            // True means the run ended on this frame, so no schedule step is taken.
            if (calculateLightValue(data)) {
                return
            }
            val nowTime = SystemClock.elapsedRealtime()
            // First frame of a run applies the first exposure at once without taking samples.
            if (curExposureTime == null) {
                if (allExposureTime.isNotEmpty()) {
                    lastChangeExposureTime = nowTime
                    val exposureTime = allExposureTime.removeAt(0)
                    mExposureResults.add(ExposureResult(exposureTime.value))
                    setCameraExposureVale(exposureTime.value)
                    curExposureTime = exposureTime
                } else {
                    return
                }
            } else {
                val spaceTime = nowTime - lastChangeExposureTime
                // Example: with time 800 and the last switch at 10000 ms, the first frame after
                // 10800 ms closes the segment.
                if (spaceTime > curExposureTime!!.time) {
                    lastChangeExposureTime = nowTime
                    // Both samples are taken before the next exposure is requested;
                    // calculateLightValue adds the third on the following frame.
                    lastFrameData?.apply {
                        mLightValues.add(
                            NativeAntiFake.nativeGetImgLight(
                                this,
                                mPreviewWidth,
                                mPreviewHeight,
                                0
                            )
                        )
                    }
                    mLightValues.add(
                        NativeAntiFake.nativeGetImgLight(
                            data,
                            mPreviewWidth,
                            mPreviewHeight,
                            0
                        )
                    )
                    // After the last segment, compensation goes back to 0 and lastFrameData is
                    // left as it is, since the run ends on the next frame.
                    if (allExposureTime.isEmpty()) {
                        setCameraExposureVale(ExposureValue.NORMAL)
                        isCheckOver = true
                        return
                    }
                    val exposureTime = allExposureTime.removeAt(0)
                    mExposureResults.add(ExposureResult(exposureTime.value))
                    setCameraExposureVale(exposureTime.value)
                    curExposureTime = exposureTime
                }
            }
            // Kept so the next switch can sample the frame before it.
            lastFrameData = data
        }
    }

    /**
     * Acts only when two samples are waiting. Example: samples 100, 110 and 120 give a mean of
     * 110, stored in the oldest result still at -1, which is the segment that just ended because
     * results are added in switch order. Returns true only when that was the final segment and the
     * callback has run.
     */
    private fun calculateLightValue(data: ByteArray): Boolean {
        if (mLightValues.size == 2) {
            val light = NativeAntiFake.nativeGetImgLight(data, mPreviewWidth, mPreviewHeight, 0)
            mLightValues.add(light)
            val meanLight = mLightValues.sum() / mLightValues.size
            minLight = min(minLight, meanLight)
            maxLight = max(maxLight, meanLight)
            mExposureResults.firstOrNull { it.light == -1f }?.apply {
                this.light = meanLight
                logD(
                    "exposureValueTag:${exposureValue.tag}" +
                            " light->mean:$meanLight" +
                            " mLightValues:${mLightValues.joinToString(transform = { it.toString() })}"
                )
            }
            mLightValues.clear()
            if (isCheckOver) {
                // A copy is passed because the callback calls reset, which clears
                // mExposureResults.
                mCallBack?.checkOver(mExposureResults.toList())
                return true
            }
            return false
        }
        return false
    }

    /**
     * Counts suspicious runs in a row; reset leaves it alone, so it survives reruns and is cleared
     * only after a result is reported.
     */
    private var suspectCount = 0

    /**
     * Returns false while a run is active; otherwise arms a run, which only progresses as
     * onPreviewFrame receives frames.
     */
    override fun startCheck(callBack: CallBack): Boolean {
        if (HarmonyRomAttackCheckRom.isHarmonyOs) {
            if (harmonyRomAttackCheck == null) {
                harmonyRomAttackCheck = HarmonyRomAttackCheckRom(romAttackCheckConfig)
            }
            return harmonyRomAttackCheck!!.startCheck(callBack)
        }
        if (isStart) {
            return false
        }
        isStart = true
        val start = SystemClock.elapsedRealtime()
        mCallBack = object : InnerCallBack {
            override fun checkOver(results: List<ExposureResult>) {
                // Computed before reset, which restores minLight and maxLight to 255 and 0.
                val lightDiff = abs(minLight - maxLight)
                reset()
                var hasAttack = false
                results.forEach { result ->
                    result.hasSuspect =
                        !LightValueScope.getScope(result.exposureValue)
                            .isIn(result.light, romAttackCheckConfig)
                    if (!hasAttack && result.hasSuspect) {
                        hasAttack = true
                    }
                }
                // Too little spread between the darkest and brightest segment also counts as an
                // attack, even if each segment is in range.
                if (lightDiff < romAttackCheckConfig.minLightDiff) {
                    hasAttack = true
                }
                logE("最亮和最暗关照差值:$lightDiff")
                if (hasAttack) {
                    suspectCount++
                }
                logD(
                    results.joinToString(transform = {
                        "(exposureValue：${it.exposureValue.tag} ## light：${it.light}  ## hasSuspect: ${it.hasSuspect})"
                    }))
                // Example: with maxSuspectCount 3, the first two suspicious runs silently start a
                // fresh schedule and the third is reported. A clean run is reported at once. The
                // rerun is accepted because reset has already cleared isStart.
                if (hasAttack && suspectCount < romAttackCheckConfig.maxSuspectCount) {
                    logE("有嫌疑是from")
                    startCheck(callBack)
                    return
                }

                logD("<<<<<<<<<<<<End 检测总时长:" + (SystemClock.elapsedRealtime() - start))

                callBack.romAttackCheckOver(hasAttack, results)
                if (hasAttack) {
                    logE("rom攻击")
                }
                suspectCount = 0
            }
        }
        val exposures = createRandomExposureTime()
        logD(">>>>>>>>>>>>Start 生成的 elements:" + exposures.joinToString(transform = {
            "(time:${it.time},tag ${it.value.tag})"
        }))
        allExposureTime.addAll(exposures)
        return true
    }

    /**
     * changeCountMin 到 changeCountMax 次
     */
    private fun createRandomExposureTime(): List<ExposureTime> {
        val results = mutableListOf<ExposureTime>()
        val randomCount = Random.nextInt(
            romAttackCheckConfig.changeCountMin,
            romAttackCheckConfig.changeCountMax
        )
        val list = mutableListOf(ExposureValue.MAX, ExposureValue.MIN)
        val last = randomCount - list.size
        for (@Suppress("UNUSED_PARAMETER") i in 0 until last) {
            list.add(ExposureValue.values()[Random.nextInt(ExposureValue.values().size)])
        }
        for (@Suppress("UNUSED_PARAMETER") i in 0 until randomCount) {
            val value = list.removeAt(Random.nextInt(list.size))
            val time = Random.nextInt(
                romAttackCheckConfig.changeTimeMin,
                romAttackCheckConfig.changeTimeMax
            )
            results.add(ExposureTime(time, value))
        }
        return results
    }

    /**
     * Fills checkAllTime with random segments instead of using a fixed count. A segment that would
     * leave a remainder shorter than changeTimeMin absorbs that remainder. Example: checkAllTime
     * 3000, rTime 2000, changeTimeMin 500 and a drawn time of 700 give last = 300, so time becomes
     * 1000 and the total ends at 3000.
     */
    private fun _createRandomExposureTime(): List<ExposureTime> {
        val results = mutableListOf<ExposureTime>()
        val usedValues = hashSetOf<ExposureValue>()
        var rTime = 0
        while (rTime < romAttackCheckConfig.checkAllTime) {
            var exposureValue = ExposureValue.values()[Random.nextInt(ExposureValue.values().size)]
            var time = Random.nextInt(
                romAttackCheckConfig.changeTimeMin,
                romAttackCheckConfig.changeTimeMax
            )
            val last = romAttackCheckConfig.checkAllTime - time - rTime
            if (last < romAttackCheckConfig.changeTimeMin) {
                time += last
                // Make sure the last segment differs when only one value has been used so far
                if (usedValues.size == 1) {
                    val collection = ExposureValue.values().toMutableList()
                    collection.remove(usedValues.first())
                    exposureValue = collection[Random.nextInt(collection.size)]
                }
            }
            rTime += time
            usedValues.add(exposureValue)
            results.add(ExposureTime(time, exposureValue))
        }
        return results
    }

    /**
     * Output only appears when isOpenLog is on.
     */
    private fun logD(content: String) {
        if (!romAttackCheckConfig.isOpenLog) {
            return
        }
        Log.d("RomAttackCheck", content)
    }

    private fun logE(content: String) {
        if (!romAttackCheckConfig.isOpenLog) {
            return
        }
        Log.e("RomAttackCheck", content)
    }

    /**
     * Returns the object to its pre-start state so startCheck can run again; suspectCount is not
     * touched.
     */
    private fun reset() {
        lastChangeExposureTime = 0L
        isStart = false
        isCheckOver = false

        mPreviewWidth = 0
        mPreviewHeight = 0
        curExposureTime = null
        lastFrameData = null

        mLightValues.clear()
        mExposureResults.clear()
        allExposureTime.clear()

        mCamera = null
        mCallBack = null
        minLight = 255f
        maxLight = 0f
    }

    /**
     * Does nothing until a frame has supplied mCamera. Any Throwable from reading or writing
     * parameters is caught and ignored, so the current exposure stays in place.
     */
    private fun setCameraExposureVale(exposureValue: ExposureValue) {
        mCamera?.let {
            try {
                val parameters = it.parameters
                parameters.exposureCompensation = exposureValue.getExposureValue(parameters)
                Log.d(
                    "RomAttackCheck",
                    "曝光值:" +
                            "${parameters.minExposureCompensation} " +
                            "${parameters.maxExposureCompensation} " +
                            "${parameters.exposureCompensationStep}"
                )
                it.parameters = parameters
            } catch (e: Throwable) {
            }
        }
    }

    /**
     * Reads the preview size only while a dimension is 0, which happens once per run because reset
     * zeroes both; these sizes go to every native light call.
     */
    private fun updatePreviewWH() {
        if (mPreviewWidth == 0 || mPreviewHeight == 0) {
            mCamera?.let {
                val parameters = it.parameters
                if (parameters != null) {
                    mPreviewWidth = parameters.previewSize.width
                    mPreviewHeight = parameters.previewSize.height
                }
            }
        }
    }

    /**
     * Receives a verdict once per reported run, not after silent reruns.
     */
    interface CallBack {
        fun romAttackCheckOver(isAttack: Boolean, results: List<ExposureResult>)
    }

    /**
     * time is the segment length in milliseconds, compared against elapsedRealtime differences.
     */
    class ExposureTime(
        val time: Int,
        val value: ExposureValue
    )

    /**
     * hasSuspect is only set when the results are judged in the inner callback.
     */
    class ExposureResult(
        val exposureValue: ExposureValue
    ) {
        var light: Float = -1f
        var hasSuspect: Boolean = false
    }

    /**
     * tag appears only in log output.
     */
    enum class ExposureValue(val tag: Int) {
        MIN(-1),
        MAX(1),
        NORMAL(0);

        /**
         * MIN and MAX map to the device's own compensation limits, so the actual step depends on
         * the camera; NORMAL means no compensation.
         */
        fun getExposureValue(parameters: Camera.Parameters): Int {
            return when (this) {
                MIN -> parameters.minExposureCompensation
                MAX -> parameters.maxExposureCompensation
                NORMAL -> 0
            }
        }
    }

    /**
     * Links calculateLightValue to the judging logic built in startCheck.
     */
    interface InnerCallBack {
        fun checkOver(results: List<ExposureResult>)
    }

    /**
     * Expected brightness band for each exposure, chosen through getScope.
     */
    enum class LightValueScope {
        LOW,
        MIDDLE,
        HEIGHT;

        companion object {

            fun getScope(exposureValue: ExposureValue): LightValueScope {
                return when (exposureValue) {
                    ExposureValue.MIN -> {
                        LOW
                    }

                    ExposureValue.MAX -> {
                        HEIGHT
                    }

                    ExposureValue.NORMAL -> {
                        MIDDLE
                    }

                }
            }
        }

        /**
         * Bounds are inclusive at both ends and come from the config.
         */
        fun isIn(light: Float, romAttackCheckConfig: RomAttackCheckConfig): Boolean {
            return when (this) {
                LOW -> {
                    val lowLightRangeMin = romAttackCheckConfig.lowLightRangeMin
                    val lowLightRangeMax = romAttackCheckConfig.lowLightRangeMax
                    light in lowLightRangeMin..lowLightRangeMax
                }

                MIDDLE -> {
                    val middleLightRangeMin = romAttackCheckConfig.middleLightRangeMin
                    val middleLightRangeMax = romAttackCheckConfig.middleLightRangeMax
                    light in middleLightRangeMin..middleLightRangeMax
                }

                HEIGHT -> {
                    val heightLightRangeMin = romAttackCheckConfig.heightLightRangeMin
                    val heightLightRangeMax = romAttackCheckConfig.heightLightRangeMax
                    light in heightLightRangeMin..heightLightRangeMax
                }
            }
        }

    }

}
