/*
 * Runs camera frames through the native action-liveness detector and reports each result to the
 * main thread as Message codes on mainHandler. putFrameData accepts a frame only when
 * detectionDone is true and detectInterval ms have passed since lastDetectTime; it then flips
 * detectionDone to false and posts a copy to workHandler. detectFrame and handleResult, marked for
 * the worker thread, run the detector and turn its code into messages. Hint codes set
 * detectionDone true again at once. Success and error codes leave it false until markDetectionDone
 * is called.
 */
package app.calteren.detect;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;

import androidx.annotation.WorkerThread;

import com.pelnerex.ai.finance.solrevan.R;
import com.pelnerex.ai.finance.solrevan.model.FaceLivingRequestModel;
import com.pelnerex.ai.live.action.ActionLive;
import com.pelnerex.ai.live.action.LiveCode;
import com.pelnerex.ai.live.action.LiveResult;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Pair;

import solrevan.sdk.core.detect.liveness.LivenessStep;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import q.a.a.a.a.util.DebugLog;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FaceDetectionHandler {
    public static final Companion Companion = new Companion(null);
    /**
     * Counts results with code 102 only; code 1 sends the same success message without counting.
     */
    public int successCount;
    /**
     * Volatile because it is written in handleResult on the worker thread; message 115 is sent
     * only while it is still false, so the first code 1 or 102 triggers it.
     */
    public volatile boolean faceDetected;
    /**
     * elapsedRealtime in ms of the last markDetectionDone; 0 until then.
     */
    public long lastDetectTime;
    /**
     * Target for accepted frames; while it is null, putFrameData drops every frame.
     */
    public Handler workHandler;
    public final Context context;
    public final FaceLivingRequestModel requestModel;
    public final Handler mainHandler;
    public final String tag;
    public boolean detectEnabled;
    /**
     * Gate between frames: true means the last frame is finished and a new one may be taken.
     * compareAndSet in putFrameData lets only one caller pass per opening.
     */
    public final AtomicBoolean detectionDone;
    /**
     * Minimum gap in ms between accepted frames; 40 caps intake at 25 frames per second.
     */
    public final int detectInterval;
    public final HandlerThread detectionThread;
    public final int detectTimeout;

    @WorkerThread
    public final LiveResult detectFrame(FrameData frameData) {
        // Frame size, rotation and the step's order go to the native detector with the image
        // bytes. Two limits are derived from the size: a 1280x720 frame gives 712 (720 − 8) and
        // 1260 (1280 − 20).
        int imgWidth = frameData.width;
        int imgHeight = frameData.height;
        SystemClock.elapsedRealtime();
        return ActionLive.nativeInputYuv(
                frameData.imgData,
                imgWidth,
                imgHeight,
                frameData.angle,
                4,
                10,
                Math.min(imgHeight, imgWidth) - 8,
                Math.max(imgHeight, imgWidth) - 20,
                frameData.actionType.order
        );
    }

    public FaceDetectionHandler(@NotNull Context context, @NotNull FaceLivingRequestModel requestModel, @NotNull Handler mainHandler) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(requestModel, "requestModel");
        Intrinsics.checkNotNullParameter(mainHandler, "mainHandler");
        this.context = context;
        this.requestModel = requestModel;
        this.mainHandler = mainHandler;
        this.tag = "FaceDetectionHandler";
        this.detectEnabled = true;
        // The gate starts closed, so frames are dropped until the first markDetectionDone call.
        this.detectionDone = new AtomicBoolean(false);
        this.detectInterval = 40;
        this.detectionThread = new HandlerThread("detectionThread");
        this.detectTimeout = 5000;
    }

    /**
     * The log of one run (see Companion.getLogs), saved when the screen closes.
     */
    @Nullable
    public static String buildLog(@NotNull Context context, @Nullable String orderNum, int actionCount, @NotNull String resultCode) {
        return Companion.getLogs(context, orderNum, actionCount, resultCode);
    }

    /**
     * Static bridges that read or set the handler's fields and call detectFrame and handleResult,
     * each taking the handler as its first argument.
     */
    public static final boolean access$getDetectEnabled$p(FaceDetectionHandler handler) {
        return handler.detectEnabled;
    }

    public static final AtomicBoolean access$getDetectionDone$p(FaceDetectionHandler handler) {
        return handler.detectionDone;
    }

    public static final boolean access$getFaceDetected$p(FaceDetectionHandler handler) {
        return handler.faceDetected;
    }

    public static final int access$getDetectTimeout$p(FaceDetectionHandler handler) {
        return handler.detectTimeout;
    }

    public static final int access$getDetectInterval$p(FaceDetectionHandler handler) {
        return handler.detectInterval;
    }

    public static final long access$getLastDetectTime$p(FaceDetectionHandler handler) {
        return handler.lastDetectTime;
    }

    public static final String access$getTag$p(FaceDetectionHandler handler) {
        return handler.tag;
    }

    public static final Handler access$getMainHandler$p(FaceDetectionHandler handler) {
        return handler.mainHandler;
    }

    public static final Context access$getContext$p(FaceDetectionHandler handler) {
        return handler.context;
    }

    public static final LiveResult access$detectFrame(FaceDetectionHandler handler, FrameData frameData) {
        return handler.detectFrame(frameData);
    }

    public static final void access$handleResult(FaceDetectionHandler handler, LiveResult result) {
        handler.handleResult(result);
    }

    public static final void access$setDetectEnabled$p(FaceDetectionHandler handler, boolean enabled) {
        handler.detectEnabled = enabled;
    }

    /**
     * Hands a camera frame to the worker thread when the last one is done and the interval since
     * it has passed; other frames are dropped.
     */
    public final void putFrameData(@NotNull byte[] data, int width, int height, @NotNull LivenessStep actionType, int angle) {
        // The null and interval tests run before the compareAndSet, so a frame rejected by them
        // never closes the gate. With lastDetectTime 1000, a frame at 1030 is dropped (30 < 40)
        // and one at 1045 reaches the compareAndSet.
        if (workHandler == null || SystemClock.elapsedRealtime() - lastDetectTime < detectInterval
                || !detectionDone.compareAndSet(true, false)) {
            return;
        }
        // The array is cloned so the worker reads a copy unaffected by later writes to the
        // caller's buffer; the message what is 0.
        Message.obtain(workHandler, 0, new FrameData(data.clone(), width, height, actionType, angle)).sendToTarget();
    }

    /**
     * 标记当前检测完成，并记录时间
     */
    public final void markDetectionDone() {
        // The next accepted frame must come at least detectInterval ms after this call.
        lastDetectTime = SystemClock.elapsedRealtime();
        detectionDone.set(true);
    }

    /**
     * 处理检测结果并通过主线程Handler发送UI消息
     * @param result 算法返回的检测结果
     */
    @WorkerThread
    public final void handleResult(LiveResult result) {
        Message msg;
        // Codes fall into three groups. Success codes 1 and 102 send messages but leave
        // detectionDone false. Hint and retry codes send a message and set it true so the next
        // frame is taken. Failure codes send message 500 with a Pair of error code and text and
        // leave it false.
        switch (result.code) {
            case 1:
            case 102: {
                DebugLog.log(tag, "人脸检测完成");
                if (!faceDetected) {
                    // 第一次检测到人脸时通知主线程
                    faceDetected = true;
                    Message.obtain(mainHandler, 115).sendToTarget();
                }
                if (result.code == 102) {
                    successCount++;
                }
                // 发送检测成功消息（携带人脸图像）
                msg = Message.obtain(mainHandler, 113);
                // The face bitmap from the result travels as msg.obj to the main thread.
                msg.obj = result.faceBitmap;
                msg.sendToTarget();
                break;
            }

            case 201:
                msg = Message.obtain(mainHandler, 503);
                msg.obj = (" 脸部太亮");
                msg.sendToTarget();
                // Message 504 follows 2 seconds after the hint text in message 503; every hint
                // case below uses the same pair.
                mainHandler.sendEmptyMessageDelayed(504, 2000L);
                // Reopening the gate lets the next frame be checked after the usual interval while
                // the hint is shown.
                detectionDone.set(true);
                break;
            case 202:
                msg = Message.obtain(mainHandler, 503);
                msg.obj = ("脸部太暗");
                msg.sendToTarget();
                mainHandler.sendEmptyMessageDelayed(504, 2000L);
                detectionDone.set(true);
                break;
            case -105:
            case -104:
            case -103:
            case -102:
                // The Pair holds an error code string and message text from resources.
                // detectionDone is not reset, so no further frame is taken unless
                // markDetectionDone is called.
                msg = Message.obtain(mainHandler, 500);
                msg.obj = new Pair<>("1003",
                        context.getString(R.string.ms_live_error_msg_face_img_data_error));
                msg.sendToTarget();
                break;
            case -101:
                msg = Message.obtain(mainHandler, 500);
                msg.obj = new Pair<>("1001", context.getString(R.string.ms_live_error_msg_sdk_init_fail));
                msg.sendToTarget();
                break;
            case 101:
            case 103:
                // Message 110 carries no data, and the gate is reopened for the next frame.
                Message.obtain(mainHandler, 110).sendToTarget();
                detectionDone.set(true);
                break;
            case 104:
                msg = Message.obtain(mainHandler, 503);
                msg.obj = ("请人脸在框内");
                msg.sendToTarget();
                mainHandler.sendEmptyMessageDelayed(504, 2000L);
                detectionDone.set(true);
                break;
            case 105:
                msg = Message.obtain(mainHandler, 503);
                msg.obj = ("太远请靠近");
                msg.sendToTarget();
                mainHandler.sendEmptyMessageDelayed(504, 2000L);
                detectionDone.set(true);
                break;
            case 106:
                msg = Message.obtain(mainHandler, 503);
                msg.obj = ("太近请远离");
                msg.sendToTarget();
                mainHandler.sendEmptyMessageDelayed(504, 2000L);
                detectionDone.set(true);
                break;
            case 107:
                msg = Message.obtain(mainHandler, 500);
                msg.obj = new Pair<>("1005",
                        context.getString(R.string.ms_live_error_msg_face_disappear_error));
                msg.sendToTarget();
                break;
            case 108:
            case 109:
                msg = Message.obtain(mainHandler, 503);
                msg.obj = ("请保持正面清晰人脸");
                msg.sendToTarget();
                mainHandler.sendEmptyMessageDelayed(504, 2000L);
                detectionDone.set(true);
                break;
            case 110:
                msg = Message.obtain(mainHandler, 503);
                msg.obj = ("脸部有遮挡");
                msg.sendToTarget();
                mainHandler.sendEmptyMessageDelayed(504, 2000L);
                detectionDone.set(true);
                break;
            case 111:
                msg = Message.obtain(mainHandler, 500);
                msg.obj = new Pair<>("1011", "动作不一致");
                msg.sendToTarget();
                break;
            case 112:
            case 113:
                msg = Message.obtain(mainHandler, 500);
                // Text for codes 112 and 113 is looked up in LiveCode.ALL_CODE by the result code
                // itself.
                msg.obj = new Pair<>("1012", LiveCode.ALL_CODE.get(result.code));
                msg.sendToTarget();
                break;

            default:
                // 其他情况直接标记为检测完成
                detectionDone.set(true);
                break;
        }
    }

    /**
     * Snapshot of one frame and the step being checked, handed to the worker as Message.obj.
     */
    public static final class FrameData {
        @NotNull
        public final byte[] imgData;
        public final int width;
        public final int height;
        @NotNull
        public final LivenessStep actionType;
        public final int angle;

        public FrameData(@NotNull byte[] imgData, int width, int height, @NotNull LivenessStep actionType, int angle) {
            Intrinsics.checkNotNullParameter(imgData, "imgData");
            Intrinsics.checkNotNullParameter(actionType, "actionType");
            this.imgData = imgData;
            this.width = width;
            this.height = height;
            this.actionType = actionType;
            this.angle = angle;
        }
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {}

        @Nullable
        public final String getLogs(@NotNull Context context, @Nullable String orderNum, int actionCount, @NotNull String resultCode) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(resultCode, "resultCode");
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo;
            try {
                packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                // If the package lookup fails, no log is built and null is returned.
                e.printStackTrace();
                return null;
            }
            // The time uses the fixed pattern yyyy-MM-dd HH:mm:ss with Locale.CHINA, so its form
            // does not follow the device locale.
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
            String packageName = packageInfo.packageName;
            String model = Build.MODEL;
            String release = Build.VERSION.RELEASE;
            String versionName = packageInfo.versionName;
            // versionName fills both of the last two arguments.
            return ActionLive.GetLogs(CommonUtils.nullIfBlank(time), CommonUtils.nullIfBlank(orderNum), actionCount,
                    CommonUtils.nullIfBlank(resultCode), CommonUtils.nullIfBlank(packageName),
                    CommonUtils.nullIfBlank(model), CommonUtils.nullIfBlank(release),
                    CommonUtils.nullIfBlank(versionName), CommonUtils.nullIfBlank(versionName));
        }
    }
}
