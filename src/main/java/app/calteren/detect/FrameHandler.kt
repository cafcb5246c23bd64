/*
 * Processes each frame message on the given looper by passing its FrameData to
 * FaceDetectionHandler.detectFrame and acting on the result code. It shares state with
 * FaceDetectionHandler. detectEnabled gates a call to ActionLive.nativeStart. faceDetected and
 * lastDetectTime drive a timeout that sends error 1002 to mainHandler as message 500. For codes
 * 100 and 119, detectionDone is set again after a delay. All other codes go to handleResult.
 */
package app.calteren.detect

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import q.a.a.a.a.util.DebugLog
import com.pelnerex.ai.finance.solrevan.R
import com.pelnerex.ai.live.action.ActionLive

class FrameHandler(private val mFaceDetectionHandler: FaceDetectionHandler, looper: Looper)
    : Handler(looper) {

    override fun handleMessage(msg: Message) {
        val startTime = SystemClock.elapsedRealtime()
        val frameData = msg.obj as FaceDetectionHandler.FrameData
        // ActionLive.nativeStart runs once and the flag is cleared. It is set again only by a
        // result code other than 100, 119, 201 or 202.
        if (mFaceDetectionHandler.detectEnabled) {
            ActionLive.nativeStart()
            mFaceDetectionHandler.detectEnabled = false
        }
        val detectStartTime = SystemClock.elapsedRealtime()
        val result = mFaceDetectionHandler.detectFrame(frameData)
        // A null result ends this frame with nothing sent and detectionDone left unchanged.
        result?.let { result ->
            // 记录耗时
            val duration = SystemClock.elapsedRealtime() - detectStartTime
            // The timeout applies only while no face is detected and the code is not 1. For
            // example, with detectTimeout 5000 and 5200 ms since lastDetectTime, the error is
            // posted instead of the code being handled.
            if (!mFaceDetectionHandler.faceDetected && result.code != 1 &&
                    SystemClock.elapsedRealtime() - mFaceDetectionHandler.lastDetectTime > mFaceDetectionHandler.detectTimeout) {
                // 超时未检测到人脸
                val msg = Message.obtain(mFaceDetectionHandler.mainHandler, 500)
                msg.obj = Pair("1002", mFaceDetectionHandler.context.getString(R.string.ms_live_error_msg_face_detect_fail))
                msg.sendToTarget()
            } else {
                when (result.code) {
                    100, 119 -> {
                        // 计算延迟，保证返回间隔不小于 minInterval 毫秒
                        // code 为 119 时间隔为 200 毫秒
                        var minInterval = mFaceDetectionHandler.detectInterval.toLong()
                        if (result.code == 119) {
                            minInterval = 200
                        }
                        // With detectInterval 300 and a detection that took 120 ms, the delay is
                        // 180 ms. A detection slower than the interval gives a delay of 0.
                        val delay = (minInterval - duration).coerceAtLeast(0)
                        // 延迟后才允许下一帧检测
                        mFaceDetectionHandler.mainHandler.postDelayed({ mFaceDetectionHandler.detectionDone.set(true) },
                                delay)
                    }

                    else -> {
                        // Codes 201 and 202 leave detectEnabled false, so the next frame does not
                        // call nativeStart again.
                        if (result.code != 201 && result.code != 202) {
                            mFaceDetectionHandler.detectEnabled = true
                        }
                        mFaceDetectionHandler.handleResult(result)

                        DebugLog.log(mFaceDetectionHandler.tag, "帧处理结束:  ${result.code}")
                    }
                }
            }
        }
    }

}
