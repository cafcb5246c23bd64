/*
 * Runs a face liveness check. Camera preview frames go to a FaceDetectionHandler, which sends
 * numbered messages back to mHandler, and handleMessage drives the tips, the countdown and the
 * move from one action to the next. onCreate sets up recording, starts the native ActionLive SDK
 * and its detection thread, checks camera permission, may run a ROM attack check, and then either
 * shows a guide or loads sounds. Each saved face image takes the next action from pendingActions,
 * which is copied from the companion's actionSequence. When no actions remain, message 112 ends
 * the check with code 1000. Every exit goes through finishWithResponse, which picks and prepares
 * the result files off the main thread, then broadcasts the result locally and finishes the
 * activity.
 */
package com.pelnerex.ai.finance.solrevan

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.AnimationDrawable
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.PermissionChecker
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.galrira.record.video.view.RecordVideoConfig
import com.pelnerex.ai.finance.solrevan.model.FaceLivingRequestModel
import com.pelnerex.ai.finance.solrevan.model.SolreVanResponse
import com.pelnerex.ai.finance.solrevan.util.SolreVanTimeLog
import com.pelnerex.ai.finance.solrevan.view.CameraView
import com.pelnerex.ai.finance.solrevan.view.FaceDetectionView
import com.pelnerex.ai.live.action.ActionLive
import com.pelnerex.ai.sdk.common.sign.FileSigned
import com.pelnerex.ai.sdk.lib.antifake.FakeCheck
import com.pelnerex.ai.sdk.lib.antifake.FakeResult
import com.pelnerex.ai.sdk.lib.antifake.rom.RomAttackCheck
import com.pelnerex.ai.sdk.logger.MyLog
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation
import recorder.video.lib.core.api.RecordVideoApi
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.lang.ref.WeakReference
import java.util.Random
import kotlin.jvm.internal.Ref
import calteren.action.step.LoadSoundsCallback
import solrevan.sdk.core.detect.liveness.LivenessStep
import solrevan.sdk.core.detect.liveness.storage.SolreVanStorage
import app.calteren.detect.ActivityFlagRunnable
import app.calteren.detect.BackClickListener
import app.calteren.detect.CommonUtils
import app.calteren.detect.DismissOnClickListener
import app.calteren.detect.FaceDetectionHandler
import app.calteren.detect.FrameHandler
import app.calteren.detect.SolreVanCheckRunnable
import app.calteren.detect.SolreVanLauncher
import app.calteren.detect.SolreVanTaskRunnable
import app.calteren.detect.MessageCallback
import app.calteren.detect.SpeakerToggleListener
import app.calteren.detect.WeakCallbackHandler
import q.a.a.a.a.util.ActionTimer
import q.a.a.a.a.util.BackgroundLogHelper
import q.a.a.a.a.util.DebugLog
import q.a.a.a.a.util.ThreadUtils2

/**
 * Three callbacks reach this activity. Frames and recording errors arrive through
 * RecordVideoApi.RecordCallback, device-environment results through FakeCheck.CallBack, and
 * handler messages through MessageCallback.
 */
@NBSInstrumented
@Suppress("DEPRECATION")
class SolreVanActivity : AppCompatActivity(), RecordVideoApi.RecordCallback, FakeCheck.CallBack,
    MessageCallback {
    private val TAG = "SolreVanActivity"

    lateinit var cameraView: CameraView
    private lateinit var timeRotateAnimation: Animation
    private var requestModel: FaceLivingRequestModel = SolreVanLauncher.requestModel
    var detector: FaceDetectionHandler? = null
    /**
     * Built from a weak reference to this activity and the main looper. The codes sent to it here
     * (110, 112, 502 and the rest) are the ones handleMessage switches on.
     * removeCallbacksAndMessages(null) on it cancels the countdown and any other pending work.
     */
    val mHandler = WeakCallbackHandler(WeakReference(this), Looper.getMainLooper())
    val resultStore = ActionTimer()
    /**
     * Set to false while the ROM attack check runs, and set back to true when that check finds no
     * attack.
     */
    var startAllowed = true
    private var orderNum: String? = null
    /**
     * Actions still to be performed, in order. onCreate refills it from actionSequence, and
     * saveFaceImage removes the head each time an image is saved, under a lock on this list.
     */
    private val pendingActions = mutableListOf<LivenessStep>()
    /**
     * The first action is always FRONT_LENS; entries from pendingActions follow it. onPreviewFrame
     * passes this value to the detector as the mode, and the timeout branch uses it to pick the
     * error code.
     */
    var currentAction = LivenessStep.FRONT_LENS
    var soundEnabled = true
    @Suppress("PRIVATE_PROPERTY_NAME")
    private val imageDirPrefix = SolreVanStorage.basePath
    /**
     * Each entry pairs a saved JPEG with the order of the action that was current when it was
     * captured. finishWithResponse uses these pairs to pick the result image and to collect or
     * delete the files.
     */
    private val savedImages = mutableListOf<Pair<File, Int>>()
    private var gifAnimation: AnimationDrawable? = null
    private var romAttackCheck: RomAttackCheck? = null
    /**
     * tryStartDetection does nothing until this is true.
     */
    var romCheckPassed = false

    /**
     * Both startAllowed and romCheckPassed must be true, so this is safe to call repeatedly; the
     * ROM-check callback calls it again after clearing startAllowed. When video recording is
     * requested, SolreVanTaskRunnable is posted 1 s later. The check runnable is posted after a
     * delay that depends on the ROM attack setting.
     */
    fun tryStartDetection() {
        if (!startAllowed || !romCheckPassed) return
        if (requestModel.isRecordVideo) {
            mHandler.postDelayed(SolreVanTaskRunnable(this), 1000L)
        }
        val logger = SolreVanTimeLog
        logger.start()
        logger.logTime("开始检测")
        // With isChkRomAttack set, the check runnable is posted at once (0 ms); otherwise it is
        // posted after 1000 ms.
        val chkDelay = if (requestModel.phoneFakeCheckConfig.isChkRomAttack) 0L else 1000L
        mHandler.postDelayed(SolreVanCheckRunnable(this), chkDelay)
    }

    override fun handleMessage(msg: Message) {
        // Delayed messages such as countdown ticks can still arrive after the activity is
        // destroyed, so they are dropped here.
        if (CommonUtils.isActivityDestroyed(this)) {
            return
        }
        val data = msg.obj
        when (msg.what) {
            115 -> {
                // Code 115 only resets the overlay view to its rotate state.
                findViewById<FaceDetectionView>(R.id.faceDetectionView).resetToRotate()
            }
            // A face image was captured for the current action
            113 -> {
                // A message without a Bitmap still calls markDetectionDone, so the detector is
                // released without anything being saved.
                val bitmap = data as? Bitmap
                if (bitmap == null) {
                    detector?.markDetectionDone()
                    return
                }
                saveFaceImage(bitmap)
            }
            // All actions done
            112 -> {
                // Clearing every queued message first, including the 502 countdown, stops a late
                // timeout from producing a second response after success.
                mHandler.removeCallbacksAndMessages(null)
                finishWithResponse(SolreVanResponse("1000", "检测成功"))
            }
            // Countdown tick; obj holds the remaining seconds, null starts a new countdown
            502 -> {
                // If a success (112) is already queued, this tick is skipped so the timeout cannot
                // win that race.
                if (mHandler.hasMessages(112)) return
                if (data == null) {
                    findViewById<FrameLayout>(R.id.lLayoutTime).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.imgTime).startAnimation(timeRotateAnimation)
                }
                // A null obj starts a fresh countdown at timeLevel.time; otherwise one second is
                // taken off the value carried by the message. With time 10, the ticks show 10s, 9s
                // … 1s and then 0s, and 0 triggers the timeout branch about 10 seconds after the
                // start.
                val time = if (data == null) requestModel.timeLevel.time else data as Int - 1
                findViewById<TextView>(R.id.txtTime).text = (time.toString() + "s")
                if (time > 0) {
                    mHandler.sendMessageDelayed(Message.obtain().also {
                        it.obj = time
                        it.what = 502
                    }, 1000)
                } else {
                    // The timeout code depends on the current action: 1009 open mouth, 1008 nod,
                    // 1007 shake head, 1006 blink, and 1002 for any other step. The action
                    // messages are formatted with the full time allowed, not the time left.
                    mHandler.removeCallbacksAndMessages(null)
                    finishWithResponse(
                        when (currentAction) {
                            LivenessStep.ACTION_OPEN_MOUTH -> SolreVanResponse(
                                "1009",
                                String.format(
                                    getString(R.string.ms_live_error_msg_time_out_fail_open_mouth),
                                    requestModel.timeLevel.time
                                )
                            )
                            LivenessStep.ACTION_NOD -> SolreVanResponse(
                                "1008",
                                String.format(
                                    getString(R.string.ms_live_error_msg_time_out_fail_nod),
                                    requestModel.timeLevel.time
                                )
                            )
                            LivenessStep.ACTION_SHAKE_HEAD -> SolreVanResponse(
                                "1007",
                                String.format(
                                    getString(R.string.ms_live_error_msg_time_out_fail_shake_head),
                                    requestModel.timeLevel.time
                                )
                            )
                            LivenessStep.ACTION_BLINK -> SolreVanResponse(
                                "1006",
                                String.format(
                                    getString(R.string.ms_live_error_msg_time_out_fail_blink),
                                    requestModel.timeLevel.time
                                )
                            )
                            else -> SolreVanResponse(
                                "1002",
                                getString(R.string.ms_live_error_msg_face_detect_fail)
                            )
                        }
                    )
                }
            }
            // Error from the work thread; obj is a (code, message) pair
            500 -> {
                // Only a Pair payload produces a response; any other obj is ignored.
                if (data is Pair<*, *>)
                    finishWithResponse(SolreVanResponse(data.first.toString(), data.second.toString()))
            }
            503 -> {
                // 503 shows obj's text as a tip on the overlay, and 504 clears it.
                findViewById<FaceDetectionView>(R.id.faceDetectionView).setTip(data.toString())
            }
            504 -> {
                findViewById<FaceDetectionView>(R.id.faceDetectionView).clearTip()
            }
            // Show tip, animation and sound of the current action
            110 -> {
                val action = currentAction
                findViewById<TextView>(R.id.txtTip).text = action.tip
                // While tipShown is true, saveFaceImage throws captures away, so frames taken
                // while the new instruction is appearing do not count for it. ActivityFlagRunnable
                // is posted 800 ms later.
                tipShown = true
                mHandler.postDelayed(ActivityFlagRunnable(this), 800L)

                // Actions without an animation resource leave the image view as it is. The running
                // AnimationDrawable is stopped before the background is replaced, and the new one
                // is kept in gifAnimation so onDestroy can stop it.
                action.getAnimResId()?.let {
                    findViewById<ImageView>(R.id.gifImageView).visibility = View.VISIBLE
                    (findViewById<ImageView>(R.id.gifImageView).background as? AnimationDrawable)?.stop()
                    findViewById<ImageView>(R.id.gifImageView).setBackgroundResource(it)
                    gifAnimation = (findViewById<ImageView>(R.id.gifImageView).background as AnimationDrawable)
                    gifAnimation?.start()
                }

                // The previous prompt sound is stopped before the new one plays. An action missing
                // from soundIds plays sample id 0. This branch needs initSounds to have run,
                // because soundIds is lateinit.
                soundPool?.stop(soundStreamId)
                if (soundEnabled && soundPool != null) {
                    soundStreamId = soundPool!!.play(soundIds[action] ?: 0, 1.0f, 1.0f, 0, 0, 1.0f)
                }
            }
        }
    }

    /**
     * Drops the image while a new tip is showing. Otherwise it saves the image under a
     * millisecond-timestamp name below SolreVanStorage.basePath. On a successful save it records
     * the step and either moves to the next action or signals completion. A failed save just calls
     * markDetectionDone so detection can go on.
     */
    private fun saveFaceImage(bitmap: Bitmap?) {
        if (tipShown) {
            detector?.markDetectionDone()
            return
        }
        val filename = "$imageDirPrefix${System.currentTimeMillis()}.jpg"
        if (saveJpeg(bitmap, filename)) {
            savedImages.add(Pair(File(filename), currentAction.order))
            // The lock on pendingActions keeps the step record and the removal of the next action
            // together in one step.
            synchronized(pendingActions) {
                resultStore.recordStep(currentAction.order)
                SolreVanTimeLog.logTime(SolreVanTimeLog.codeNames[currentAction.order] ?: "")
                if (pendingActions.isNotEmpty()) {
                    // Advancing sends 110 to show the new action's tip and sound. It then removes
                    // any pending 502 and sends a 502 with a null obj, so the countdown restarts
                    // at the full time for the new action.
                    currentAction = pendingActions.removeAt(0)
                    Message.obtain(mHandler, 110).sendToTarget()
                    detector?.markDetectionDone()
                    mHandler.removeMessages(502)
                    Message.obtain(mHandler, 502).sendToTarget()
                } else {
                    // When the last action's image has been saved, 112 is queued; its handler
                    // clears everything and finishes with 1000.
                    mHandler.sendEmptyMessage(112)
                }
            }
        } else {
            if (DebugLog.logcatEnabled) Log.e(TAG, "人脸检测图片保存失败")
            if (DebugLog.fileLogEnabled) DebugLog.writeToFile(TAG, "人脸检测图片保存失败")
            detector?.markDetectionDone()
        }
    }

    // Writes the bitmap as JPEG to external storage, lowering the quality in steps of 6 until it is at most 400 KB
    private fun saveJpeg(bitmap: Bitmap?, path: String): Boolean {
        if (bitmap != null) {
            val storageState = Environment.getExternalStorageState()
            // Only writes when the external storage state is exactly "mounted"; read-only or
            // missing storage returns false.
            if (!TextUtils.isEmpty(storageState) && storageState == "mounted" && storageState != "mounted_ro") {
                val file = File(path)
                file.delete()
                // Any old file at the path is deleted and parent directories are created before
                // the write.
                file.parentFile.mkdirs()
                var output: ByteArrayOutputStream? = null
                var fileStream: FileOutputStream? = null
                try {
                    output = ByteArrayOutputStream()
                    // Quality starts at 100 and drops by 6 on each pass (94, 88 … 10, 4). The loop
                    // stops once the output is at most 400 KB, or at quality 4 after 17 tries,
                    // whichever comes first.
                    var quality = 100
                    while (true) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output)
                        if (output.toByteArray().size / 1024 <= 400 || quality <= 6) break
                        // The buffer is reset so the next attempt does not append to the previous
                        // JPEG bytes.
                        output.reset()
                        quality -= 6
                    }
                    val qualityLog = "quality=$quality"
                    if (DebugLog.logcatEnabled) Log.e("APP_OCR", qualityLog)
                    if (DebugLog.fileLogEnabled) DebugLog.writeToFile("APP_OCR", qualityLog)
                    // Only the last, accepted compression is written to the file.
                    fileStream = FileOutputStream(path)
                    output.writeTo(fileStream)
                    output.flush()
                    output.close()
                    fileStream.close()
                    return true
                } catch (e: Exception) {
                    CommonUtils.closeQuietly(output)
                    CommonUtils.closeQuietly(fileStream)
                }
            }
        }
        return false
    }

    /**
     * Set true by the 110 handler; setTipShown in the companion lets other classes change it.
     */
    var tipShown = false
    var soundPool: SoundPool? = null
    /**
     * The stream id from the last play call; it is stopped before the next prompt and in
     * onDestroy.
     */
    var soundStreamId: Int = 0
    /**
     * Maps every LivenessStep to its loaded sample id. It is assigned in initSounds, and reading
     * it earlier throws.
     */
    private lateinit var soundIds: Map<LivenessStep, Int>

    override fun onCreate(savedInstanceState: Bundle?) {
        NBSAppInstrumentation.activityCreateBeginIns(this)
        super.onCreate(savedInstanceState)
        // Recording is set to 640x480 for preview and output, 800 kbps video at 30 fps, with mono
        // 16-bit audio at 16 kHz and 64 kbps. These values are set before cameraView starts its
        // preview.
        RecordVideoConfig.previewHeight = 480
        RecordVideoConfig.previewWidth = 640
        RecordVideoConfig.recordHeight = 480
        RecordVideoConfig.recordWidth = 640
        RecordVideoConfig.videoRotation = 1
        RecordVideoConfig.videoBitrate = 800_000
        RecordVideoConfig.audioQuality = 10
        RecordVideoConfig.audioEnabled = true
        RecordVideoConfig.frameRate = 30
        RecordVideoConfig.channels = 1
        RecordVideoConfig.bitsPerSample = 16
        RecordVideoConfig.channelConfig = 2
        RecordVideoConfig.bitrate = 64_000
        RecordVideoConfig.sampleRate = 16_000
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        supportActionBar?.hide()
        setContentView(R.layout.ms_live_living_body_activity)
        findViewById<ImageView>(R.id.imgSpeaker).setOnClickListener(SpeakerToggleListener(this))
        findViewById<ImageView>(R.id.imgBack).setOnClickListener(BackClickListener(this))
        // The overlay's hollowRect tells cameraView where the face region is. The timer layout is
        // placed 45 dp below that rect's bottom edge; at density 3 this gives 135.5, which
        // truncates to 135 px.
        val rect = findViewById<FaceDetectionView>(R.id.faceDetectionView).hollowRect
        cameraView = findViewById(R.id.cameraView)
        cameraView.setCallBack(this)
        cameraView.startPreview(1)
        cameraView.positionRect = rect
        (findViewById<FrameLayout>(R.id.lLayoutTime).layoutParams as ViewGroup.MarginLayoutParams).topMargin =
            (rect.bottom + (resources.displayMetrics.density * 45.0f + 0.5f).toInt()).toInt()
        timeRotateAnimation = AnimationUtils.loadAnimation(this, R.anim.ms_live_time_rotate)
        timeRotateAnimation.duration = 3000
        timeRotateAnimation.interpolator = LinearInterpolator()
        timeRotateAnimation.repeatCount = Animation.INFINITE
        timeRotateAnimation.repeatMode = Animation.RESTART
        MyLog.d("MainActivity", "getSdkVersion:${requestModel.liveConfig.isFaceShelterSwitch}")
        // orderNum is only used when building the background log in finishWithResponse.
        orderNum = intent.getStringExtra("orderNum")

        detector = FaceDetectionHandler(this, requestModel, mHandler)
        pendingActions.clear()
        // The order of actionSequence is kept. Because this copies the shared list at creation
        // time, the sequence must be set before this activity starts.
        actionSequence.forEach { pendingActions.add(it.actionType) }

        // ActionLive.init returns 0 on success, and only then is the detection thread started and
        // a FrameHandler made on its looper. Any other value, or a null detector, ends with 1001
        // and the returned code appended.
        var sdkInitRet = detector?.run {
            var rect = ActionLive.init(
                this.context,
                this.requestModel.licenceFileName,
                this.requestModel.liveConfig
            )
            if (rect == 0) {
                this.detectionThread.start()
                this.workHandler = FrameHandler(this, this.detectionThread.looper)
            }
            rect
        }
        if (sdkInitRet == null || sdkInitRet != 0) {
            val msg = getString(R.string.ms_live_error_msg_sdk_init_fail) + " code:${sdkInitRet}"
            finishWithResponse(
                SolreVanResponse(
                    "1001",
                    msg
                )
            )
            // Each early return closes the instrumentation begin call made at the top of onCreate.
            NBSAppInstrumentation.activityCreateEndIns()
            return
        }
        // Camera permission is only checked on API 23 and above. Apps targeting 23+ use
        // checkSelfPermission, and older targets use PermissionChecker; a denial ends with 1099.
        val permission = arrayOf(Manifest.permission.CAMERA)
        var permissionGranted: String? = null
        val writeExternalPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
        if (writeExternalPermission) {
            if (applicationInfo.targetSdkVersion >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(permission[0]) != PackageManager.PERMISSION_GRANTED)
                    permissionGranted = getString(R.string.ms_live_error_msg_permission_camera_fail)
            } else {
                if (PermissionChecker.checkSelfPermission(this,
                        permission[0]
                    ) != PermissionChecker.PERMISSION_GRANTED
                )
                    permissionGranted = getString(R.string.ms_live_error_msg_permission_camera_fail)
            }
        }
        if (permissionGranted != null) {
            finishWithResponse(
                SolreVanResponse(
                    "1099",
                    permissionGranted
                )
            )
            NBSAppInstrumentation.activityCreateEndIns()
            return
        }

        if (requestModel.phoneFakeCheckConfig.isForbidScreenShot) {
            // FLAG_SECURE blocks screenshots and screen recording of this window.
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }

        // Detection stays blocked (startAllowed false) until the ROM check reports. An attack ends
        // with 9005; otherwise the check view is hidden, start is allowed again, and
        // tryStartDetection is called.
        if (requestModel.phoneFakeCheckConfig.isChkRomAttack) {
            SolreVanTimeLog.logTime("开始检测ROM攻击")
            findViewById<FaceDetectionView>(R.id.faceDetectionView).setShowRomAttackView(true)
            startAllowed = false
            romAttackCheck = RomAttackCheck()
            romAttackCheck?.startCheck(object : RomAttackCheck.CallBack {
                override fun romAttackCheckOver(
                    isAttack: Boolean,
                    exposureResults: List<RomAttackCheck.ExposureResult>
                ) {
                    SolreVanTimeLog.logTime("结束检测ROM攻击")
                    if (isAttack) {
                        finishWithResponse(
                            SolreVanResponse(
                                "9005",
                                "rom攻击嫌疑，请谨慎使用"
                            )
                        )
                    } else {
                        findViewById<FaceDetectionView>(R.id.faceDetectionView).setShowRomAttackView(false)
                        startAllowed = true
                        tryStartDetection()
                    }
                }
            })
        }

        // nextStep runs at once when no guide is shown. Otherwise it runs when the guide's
        // txtStart is clicked, through DismissOnClickListener, which also receives the guide view
        // holder.
        val nextStep = LoadSoundsCallback(this)
        if (requestModel.isShowGuide) {
            val container = findViewById<FrameLayout>(android.R.id.content)
            val tipView = Ref.ObjectRef<View?>()
            // A view tagged "OcrGuideView" already in the content frame is reused; otherwise the
            // guide layout is inflated full-size with a 44 dp top margin.
            tipView.element = container.findViewWithTag<View>("OcrGuideView")
            if (tipView.element == null) {
                val guideView = LayoutInflater.from(this).inflate(R.layout.ms_live_guide_view, null)
                container.addView(
                    guideView,
                    FrameLayout.LayoutParams(-1, -1).apply {
                        topMargin = (44 * resources.displayMetrics.density + 0.5f).toInt()
                    })
                tipView.element = guideView
            }
            val target = tipView.element?.findViewById<View>(R.id.txtStart)
            target?.setOnClickListener(DismissOnClickListener(nextStep, tipView))
        } else
            nextStep.invoke()
        NBSAppInstrumentation.activityCreateEndIns()
    }

    /**
     * These lifecycle overrides only wrap the super call with instrumentation begin/end hooks.
     */
    override fun onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this)
        super.onRestart()
        NBSAppInstrumentation.activityRestartEndIns()
    }

    override fun onStart() {
        NBSAppInstrumentation.activityStartBeginIns(this)
        super.onStart()
        NBSAppInstrumentation.activityStartEndIns()
    }

    override fun onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this)
        super.onResume()
        // The screen is kept on at full brightness while the check runs; onPause clears the
        // keep-on flag.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val windowManager = window
        val params = windowManager.attributes
        params.screenBrightness = 1f
        window.attributes = params
        NBSAppInstrumentation.activityResumeEndIns()
    }

    /**
     * Leaving the screen cancels all queued messages and the timer animation. If the activity is
     * not already finishing, it is treated as a user cancel through onBackPressed, which ends with
     * 1100.
     */
    override fun onPause() {
        super.onPause()
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        mHandler.removeCallbacksAndMessages(null)
        timeRotateAnimation.cancel()
        if (!this.isFinishing) {
            this@SolreVanActivity.onBackPressed()
        }
    }

    override fun onStop() {
        NBSAppInstrumentation.activityStop(this)
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The work handler is cleared and the detection thread is quit and joined before
        // ActionLive.nativeUnInit. The native SDK is released only after that thread has ended.
        mHandler.removeCallbacksAndMessages(null)
        detector?.run {
            this.workHandler?.removeCallbacksAndMessages(null)
            this.detectionThread.quit()
            this.detectionThread.join()
            ActionLive.nativeUnInit()
        }
        soundPool?.stop(soundStreamId)
        soundPool?.release()
        // Sound resources are released, the step timings are logged, and the camera and animation
        // are stopped.
        resultStore.logSummary()
        cameraView.onDestroy()
        gifAnimation?.stop()
    }

    /**
     * Touch and key events are reported to instrumentation, then handled normally.
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        NBSGestureInstrument.dispatchTouchEvent(event)
        return super.dispatchTouchEvent(event)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        NBSActionInstrumentation.onKeyDownAction(keyCode)
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Each frame first goes to the ROM attack check while one exists, together with the current
     * camera. It then goes to the detector, tagged with currentAction so the frame is judged
     * against the action being asked for.
     */
    override fun onPreviewFrame(
        data: ByteArray,
        width: Int,
        height: Int,
        rotateAngle: Int
    ) {
        romAttackCheck?.let { check ->
            cameraView.getCamera()?.let { check.onPreviewFrame(data, it) }
        }
        detector?.run {
            val mode = currentAction
            this@run.putFrameData(
                data,
                width,
                height,
                mode,
                rotateAngle
            )
        }
    }

    override fun onError(what: Int) {
        // Recording errors are only logged and do not end the check.
        Log.e("RecordView", "onError:${what}")
    }

    /**
     * Audio frames are ignored.
     */
    override fun onAudioFrame(data: ByteArray, mute: Int) {}

    /**
     * Creates a SoundPool of up to 10 streams and loads one sample per LivenessStep. When the
     * FRONT_LENS sample loads with status 0 while that is still the current action, 110 is sent;
     * this is what shows the first tip and plays its sound.
     */
    fun initSounds() {
        soundPool = SoundPool(10, AudioManager.STREAM_MUSIC, 0).also {
            it.setOnLoadCompleteListener(object : SoundPool.OnLoadCompleteListener {
                override fun onLoadComplete(soundPool: SoundPool?, sampleId: Int, status: Int) {
                    if (status == 0) {
                        if (sampleId == soundIds[LivenessStep.FRONT_LENS] && currentAction == LivenessStep.FRONT_LENS) {
                            Message.obtain(mHandler, 110).sendToTarget()
                        }
                    }
                }
            })
        }
        soundIds = LivenessStep.values().map {
            it to soundPool!!.load(this, it.rawResId, 1)
        }.toMap()
    }

    /**
     * Stops the time log, then does file work on ThreadUtils2.EXECUTOR. The response is replaced
     * with 1004 when the detector's successCount is above 1. On 1000 a result image is chosen, and
     * files are collected or deleted and optionally encrypted. For any other code all saved images
     * are deleted. The result is then broadcast locally and the activity finished on the UI
     * thread.
     */
    private fun finishWithResponse(response: SolreVanResponse) {
        SolreVanTimeLog.end()
        ThreadUtils2.EXECUTOR.execute(object : Runnable {
            @Transient
            var nbsHandler = NBSRunnableInspect()

            override fun run() {
                NBSRunnableInstrumentation.preRunMethod(this)
                // The step used for the log defaults to the current action's order; on success it
                // is replaced with the order of the chosen image.
                var step = currentAction.order
                // With successCount 2 or more, even a successful run is reported as 1004 and takes
                // the non-success branch.
                val calibrated = if ((detector?.successCount ?: 0) > 1) {
                    SolreVanResponse(
                        "1004",
                        getString(R.string.ms_live_error_msg_face_screen_remark)
                    )
                } else
                    response
                // Any earlier file at the fixed result path is deleted before a new one is copied
                // there.
                val stableImage = File(SolreVanStorage.INSTANCE.name).also {
                    it.delete()
                }
                if (calibrated.code == "1000") {
                    // The result image is picked at random from the images captured during
                    // FRONT_LENS, open mouth or blink. It is copied to the fixed path, which
                    // becomes imgPath.
                    val pick = savedImages.filter {
                        it.second == LivenessStep.FRONT_LENS.order ||
                                it.second == LivenessStep.ACTION_OPEN_MOUTH.order ||
                                it.second == LivenessStep.ACTION_BLINK.order
                    }
                        .let { it[Random().nextInt(it.size)] }
                        .also {
                            it.first.copyTo(stableImage)
                            step = it.second
                            calibrated.data.imgPath = SolreVanStorage.INSTANCE.name
                        }

                    // With isCollectImages, the absolute paths of all saved images are returned;
                    // otherwise every saved image is deleted.
                    if (requestModel.isCollectImages) {
                        calibrated.data.imagePaths = savedImages.map { it.first.absolutePath }
                    } else {
                        savedImages.forEach { it.first.delete() }
                    }

                    if (requestModel.isRecordVideo) {
                        cameraView.stopRecordVideo()
                    }

                    // With isFileSafe, the result image, the video (when recorded) and the
                    // collected images are each passed to FileSigned.encrypt.
                    if (requestModel.isFileSafe) {
                        FileSigned.encrypt(
                            calibrated.data.imgPath,
                            applicationContext,
                            SolreVanDetection.sdkVersion
                        )
                        if (requestModel.isRecordVideo) {
                            calibrated.data.videoPath?.let {
                                FileSigned.encrypt(
                                    it,
                                    applicationContext,
                                    SolreVanDetection.sdkVersion
                                )
                            }
                        }
                        if (requestModel.isCollectImages) {
                            calibrated.data.imagePaths?.forEach {
                                FileSigned.encrypt(
                                    it,
                                    applicationContext,
                                    SolreVanDetection.sdkVersion
                                )
                            }
                        }
                    }
                } else {
                    savedImages.forEach { it.first.delete() }
                }
                // The response travels in the bundle under "extra_key_result" on a local broadcast
                // with the Detection action.
                val bundle = Bundle().apply {
                    putSerializable("extra_key_result", calibrated)
                }
                val log = FaceDetectionHandler.buildLog(this@SolreVanActivity, orderNum, step, calibrated.code)
                BackgroundLogHelper.INSTANCE.saveLog(this@SolreVanActivity, log)
                ThreadUtils2.runOnUiThread(object : Runnable {
                    @Transient
                    var nbsHandler = NBSRunnableInspect()

                    override fun run() {
                        NBSRunnableInstrumentation.preRunMethod(this)
                        val broadcast = Intent("com.pelnerex.ai.finance.solrevan.Detection").apply {
                            putExtras(bundle)
                        }
                        LocalBroadcastManager.getInstance(this@SolreVanActivity).sendBroadcast(
                            broadcast
                        )
                        // The activity finishes only here, after the broadcast has been sent.
                        this@SolreVanActivity.finish()
                        NBSRunnableInstrumentation.sufRunMethod(this)
                    }
                })
                NBSRunnableInstrumentation.sufRunMethod(this)
            }
        })
    }

    /**
     * Cases are checked in order and the first match wins. A blacklisted app always fails with
     * 9002. Root, hook, virtual app, ADB and emulator fail (9001, 9003, 9004, 9006, 9007) only
     * when their check is enabled in phoneFakeCheckConfig. With no match the check continues.
     */
    override fun onFaked(result: FakeResult) {
        MyLog.dTag(TAG, "onFaked-->$result")
        var errorResponse: SolreVanResponse? = null
        when {
            result.isBlackApp -> {
                errorResponse = SolreVanResponse(
                    "9002",
                    "设备中装有危险应用，请谨慎使用"
                )
            }
            result.isRoot && requestModel.phoneFakeCheckConfig.isChkRoot -> {
                errorResponse = SolreVanResponse(
                    "9001",
                    "设备被root，请谨慎使用"
                )
            }
            result.isHooked && requestModel.phoneFakeCheckConfig.isChkHook -> {
                errorResponse = SolreVanResponse(
                    "9003",
                    "设备被hook，请谨慎使用"
                )
            }
            result.isVirtualApp && requestModel.phoneFakeCheckConfig.isChkVirtualApp -> {
                errorResponse = SolreVanResponse(
                    "9004",
                    "虚拟环境或多用户环境中，请谨慎使用"
                )
            }
            result.isOpenAdb && requestModel.phoneFakeCheckConfig.isChkOpenAdb -> {
                errorResponse = SolreVanResponse(
                    "9006",
                    "调试模式已打开，请谨慎使用"
                )
            }
            result.isEmulator && requestModel.phoneFakeCheckConfig.isChkEmulator -> {
                errorResponse = SolreVanResponse(
                    "9007",
                    "模拟器运行，请谨慎使用"
                )
            }
        }
        if (errorResponse == null) return
        finishWithResponse(errorResponse)
    }

    /**
     * Super is not called, so back press does not finish directly. It ends with 1100, and
     * finishWithResponse finishes the activity after broadcasting.
     */
    override fun onBackPressed() {
        finishWithResponse(SolreVanResponse(
            "1100",
            getString(R.string.ms_live_error_user_cancel)
        ))
    }

    /**
     * Looks the view up with findViewById on every call.
     */
    fun findCachedView(id: Int): View? = findViewById(id)

    companion object {
        // These JvmStatic accessors let other classes read or set this activity's fields.
        @JvmStatic fun setTipShown(activity: SolreVanActivity, shown: Boolean) { activity.tipShown = shown }
        @JvmStatic fun getActionTimer(activity: SolreVanActivity) = activity.resultStore
        @JvmStatic fun getDetector(activity: SolreVanActivity) = activity.detector
        @JvmStatic fun getCameraView(activity: SolreVanActivity) = activity.cameraView
        @JvmStatic fun getSoundEnabled(activity: SolreVanActivity) = activity.soundEnabled
        @JvmStatic fun setSoundEnabled(activity: SolreVanActivity, enabled: Boolean) { activity.soundEnabled = enabled }
        @JvmStatic fun getSoundPool(activity: SolreVanActivity) = activity.soundPool
        @JvmStatic fun getSoundStreamId(activity: SolreVanActivity) = activity.soundStreamId

        // Shared across all instances. It must be filled through setActionSequence before the
        // activity is created, because onCreate copies it into pendingActions.
        val actionSequence: MutableList<ActionStyle> = mutableListOf()

        // Replaces the whole sequence rather than appending to it.
        fun setActionSequence(sequence: List<ActionStyle>) {
            actionSequence.clear()
            actionSequence.addAll(sequence)
        }
    }
}
