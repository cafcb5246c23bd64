/*
 * Runs face detection on a background looper thread and reports to a UI Handler. The constructor
 * starts the thread and queues a model-loading task first, so any detection task posted to that
 * looper later runs after the model exists. Subclasses supply frame capture, snapshot saving, crop
 * mapping and result packaging; DetectRunnable calls them in turn, keeps the widest face and sends
 * a result, snapshot-saved or lost-face message. The paused, ready and busy flags together gate
 * canDetect, so only one frame is queued at a time.
 */
package app.face.detect;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import app.tile.TileBitmap;
import app.vision.face.FaceInfo;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.tzutalin.dlib.FaceDet;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 通过handler方式处理视频流
 */
abstract public class FaceDetector extends HandlerWorker {

    /**
     * Created on the worker thread by the model-loading task; null until ready is true.
     */
    public FaceDet faceDet;

    public boolean ready = false;
    public boolean paused;
    // 是否正在检测
    public volatile boolean busy = false;
    // 当前检测中的任务
    public DetectRunnable detectTask;
    // 上次检测结果
    public FaceInfo lastFace;

    // 预览宽
    public int previewWidth;
    // 预览高
    public int previewHeight;

    // 丢失帧数阀值
    public int lostFrames = 3;
    // 裁剪矩形
    public int cropX = 0;
    public int cropY = 0;

    public Handler uiHandler;

    /**
     * start() must come before the post below, because it creates the handler that the post uses.
     */
    public FaceDetector(Handler uiHandler, Context context) {
        this.uiHandler = uiHandler;

        paused = false;
        start();
        detectTask = new DetectRunnable();

        // 加载模型
        handler.post(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                String modelPath = BioassayFiles.getCacheDir(context) + "/5.dat";
                File modelFile = new File(modelPath);
                if (!modelFile.exists()) {
                    try {
                        // On an IOException the trace is printed and the detector is still built
                        // from the same path.
                        BioassayFiles.getInstance().unzip(context.getAssets().open("5.zip"), BioassayFiles.getCacheDir(context));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                faceDet = FaceDet.c(modelPath);
                ready = true;
                // Tells the UI thread that canDetect can now return true.
                uiHandler.sendEmptyMessage(DetectConstants.MESSAGE_MODEL_READY);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
    }

    abstract public void setCropRect(int left, int top, int right, int bottom);

    /**
     * Callers should check this before feeding a frame: handler is null after pauseDetect, ready
     * is false until the model loads or after release, and busy stays true while a task is queued
     * or running.
     */
    public boolean canDetect() {
        return !paused && ready && !busy && handler != null;
    }

    @Override
    public String getThreadName() {

        return "detect_face";

    }

    abstract public Bitmap capturePreview();

    /**
     * 处理拍照任务
     */
    abstract public boolean handleSnapshot();

    /**
     * 创建检测结果
     */
    abstract public TileBitmap createResult(FaceInfo face, Bitmap bitmap, int cropX, int cropY);

    // 开启检测
    public void startDetect() {
        // busy is set before posting, so a second canDetect check fails until this task clears it
        // at the end of run.
        busy = true;
        handler.post(detectTask);
    }

    // 暂停检测
    public void pauseDetect() {
        paused = true;
        // The queued task is dropped before stop() ends the thread, and stop() leaves handler null
        // until resume() starts a new thread.
        handler.removeCallbacks(detectTask);
        stop();
    }

    // 释放资源
    public void release() {
        // With ready false, canDetect stays false from now on, because only the model-loading task
        // sets ready back to true.
        paused = true;
        ready = false;
        detectTask = null;
    }

    public void resume() {
        paused = false;
        // A new thread is only started after pauseDetect has stopped the old one; otherwise the
        // existing handler is kept.
        if (handler == null)
            start();
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    @NBSInstrumented
    public class DetectRunnable implements Runnable {
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

        @Override
        public void run() {
            NBSRunnableInstrumentation.preRunMethod(this);
            // A pending snapshot takes the whole turn.
            if (handleSnapshot()) {
                uiHandler.sendEmptyMessage(DetectConstants.MESSAGE_SNAPSHOT_SAVED);
                busy = false;
                NBSRunnableInstrumentation.sufRunMethod(this);
                return;
            }
            Bitmap bitmap = capturePreview();
            List<FaceInfo> list = faceDet.a(bitmap);
            FaceInfo face = getBigFace(list);
            if (face == null) {
                // The count is tested before it is decremented, so after a face sets it to 5 the
                // lost message goes out on the seventh empty frame, when the tested value is -1.
                // Once lastFace is null the count is no longer decremented.
                if (lastFace != null && (lostFrames--) < 0) {
                    lastFace = null;
                    uiHandler.sendEmptyMessage(DetectConstants.MESSAGE_LOST_FACE);
                    // The crop offsets passed to createResult fall back to 0 after the face is
                    // lost.
                    cropX = cropY = 0;
                }
            } else {
                lostFrames = 5;
                lastFace = face;
                Message message = Message.obtain();
                message.obj = createResult(face, bitmap, cropX, cropY);
                message.what = DetectConstants.MESSAGE_RESULT;
                uiHandler.sendMessage(message);
            }
            // Cleared on both paths, so the next frame can be accepted.
            busy = false;
            NBSRunnableInstrumentation.sufRunMethod(this);
        }

        /**
         * 取最宽的人脸
         */
        private FaceInfo getBigFace(List<FaceInfo> list) {
            if (list == null || list.isEmpty())
                return null;
            FaceInfo result = list.get(0);
            for (FaceInfo x : list) {
                if (result == x)
                    continue;
                if ((result.getRight() - result.getLeft()) < (x.getRight() - x.getLeft())) {
                    result = x;
                }
            }

            return result;
        }
    }

    private void adjustCrop(FaceInfo face) {
        // 误差弥补
        int diffX = (int) ((face.getRight() - face.getLeft()) / 2.0f);
        int diffY = (int) ((face.getBottom() - face.getTop()) / 2.0f);
        int left = Math.max(0, cropX + face.getLeft() - diffX);
        int top = Math.max(0, cropY + face.getTop() - diffY);
        int right = Math.min(previewWidth - 1, cropX + face.getRight() + diffX);
        int bottom = Math.min(previewHeight - 1, cropY + face.getBottom() + diffY);
        cropX = left;
        cropY = top;
        setCropRect(left, top, right, bottom);
    }
}
