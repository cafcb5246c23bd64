/*
 * Runs a face liveness check one camera frame at a time on a background handler thread. Each frame
 * passed to detect() goes through the dlib FaceDet landmark detector. While idle, the code waits
 * for two passing head-angle frames in a row. It then picks an unused action at random and tracks
 * a landmark ratio over later frames until the action is seen, the face moves too far, or a five
 * second timer fires. The volatile isDetecting flag is the gate between caller and worker, and
 * results reach the UI only as uiHandler messages.
 */
package com.branoro.livedetect.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;

import com.branoro.livedetect.model.DetectInfoBean;
import com.tzutalin.dlib.FaceDet;
import com.tzutalin.dlib.VisionDetRet;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 *
 * 活体检测：先校验人脸角度，再随机抽取动作项目（眨眼、张嘴、点头、摇头）进行检测
 *
 */
public class DelegateLiveDetect2 extends BaseHandlerThread {

    // 可选的检测项目
    private int[] detectLiveProjects;
    // 动作标记
    private boolean[] detectLiveTags;

    //检测算法对象
    private FaceDet faceDet;
    /**
     * Last frame given to detect(); the worker reads its bitmap, faceBean and the offX/offY values
     * added to the face box.
     */
    private DetectInfoBean info;

    // UI展示回调
    private Handler uiHandler;

    //检测标识
    private volatile boolean isCreate = true;
    /**
     * Raised by detect() and lowered by whichever path finishes with the frame, so frames arriving
     * in between are refused by canDetect() rather than queued.
     */
    private volatile boolean isDetecting = false;
    /**
     * IDLE runs the head-angle check, PREPARE makes the next frame start a new action, and
     * LIVE_ING tracks the current action.
     */
    private volatile int currentStatus = STATUS_DETECT_IDLE;
    private static final int STATUS_DETECT_IDLE = 0;
    private static final int STATUS_DETECT_LIVE_PREPARE = 2;
    private static final int STATUS_DETECT_LIVE_ING = 3;


    /**
     * Current action code; checkLiveResult knows 0 to 3, and any other value only ever yields -1.
     */
    private int detectLiveProject = 0;
    /**
     * Number of actions that must pass in a row; detectActionNumCheck counts down from it and is
     * refilled by resetProject().
     */
    private int defaultActionNum = 0;
    private int detectActionNumCheck = defaultActionNum;

    /**
     * Consecutive frames that passed the angle check; the second in a row starts the action phase.
     */
    private int checkAngleTime = 0;

    //校验正常定位的次数
    private int checkThresholdTime;

    /**
     * Tracking state shared by the action checks: maxValue keeps an extreme ratio, prevThreshold
     * the last ratio that moved the streak, and checkThresholdTime the streak length, where 0
     * means no baseline yet.
     */
    private int maxValue;
    private int prevThreshold;
    /**
     * While true, the next angle check sends tip 8 once; it is set again after a passed angle
     * check and by removeDetect().
     */
    private boolean showTip = true;
    /**
     * Face box center recorded when an action starts; later frames are compared with it to detect
     * a shift.
     */
    private float centerX;
    private float centerY;

    private Random random = new Random();

    /**
     * Daemon timer whose tasks run on the timer's own thread, not on the background handler
     * thread.
     */
    private Timer timer = new Timer(true);

    //活体检测项目超时任务
    class TimeOutTask extends TimerTask {

        @Override
        public void run() {
            // Clears its own reference first so that removeDetect() does not cancel it, then
            // returns to idle with all action progress reset.
            timeOutTask = null;
            removeDetect();
        }
    }

    private TimeOutTask timeOutTask = null;

    private BioAssayRunnable bioAssayRunnable = new BioAssayRunnable();


    //活体检测项目结束提示延迟
    private static final long DEFAULT_FINISH_PROJECT_DELAY = 2300;

    //活体检测项目超时时间
    private static final long DEFAULT_PROJECT_TIME_OUT = 5000;

    //活体检测项目正式开始提示延迟
    private static final long DEFAULT_START_PROJECT_DELAY = 1600;

    public DelegateLiveDetect2(Handler uiHandler, int[] projects, int projectNum, Context context) {
        this.uiHandler = uiHandler;
        startBackgroundThread();
        // Setup runs on the worker thread, so the model loads off the caller's thread, and
        // anything posted later waits behind it in the queue.
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                setProjects(projects, projectNum);
                currentStatus = STATUS_DETECT_IDLE;
                faceDet = FaceDet.getFaceDet(FileUtils.getDetectDrivePath(context) + "/5.dat");
                isCreate = true;
            }
        });
    }

    public void onResume() {
        // Only recreates the thread when it is absent; detection state stays as onPause() reset
        // it.
        if (backgroundHandler == null) {
            startBackgroundThread();
        }
    }

    public void onPause() {
        // Resets first because removeDetect() still needs backgroundHandler to drop pending
        // runnables.
        removeDetect();
        stopBackgroundThread();
    }

    public void destroy(){
        // Call only once detection has stopped, since checkLive schedules its timeout on this
        // timer.
        timer.cancel();
        timer = null;
        if(info!=null&&info.detectBitmap!=null&&!info.detectBitmap.isRecycled()){
            info.detectBitmap.recycle();
        }
    }

    @Override
    String getBackgroundThreadName() {
        return "detect_live";
    }

    public boolean canDetect() {
        // Callers check this before detect(); it is true only when no frame is in progress and the
        // worker handler exists.
        return isCreate && !isDetecting && backgroundHandler != null;
    }

    public void setProjects(int[] detectLiveProjects, int projectNum) {
        // projectNum must not exceed the array length, or randomCheckProject() cannot find an
        // unused action and keeps looping.
        this.detectLiveProjects = detectLiveProjects;
        detectLiveTags = new boolean[detectLiveProjects.length];
        this.defaultActionNum = projectNum;
        detectActionNumCheck = defaultActionNum;
    }

    public void detect(DetectInfoBean info) {
        // The gate is raised before posting so a second caller checking canDetect() is refused;
        // info is overwritten, so only one frame may be in flight.
        isDetecting = true;
        this.info = info;
        backgroundHandler.post(bioAssayRunnable);
    }

    public void removeDetect() {
        // Cancels the timeout and pending delayed runnables, then returns to idle with progress
        // cleared and the gate open; TimeOutTask calls this from the timer thread.
        if (timeOutTask != null) {
            timeOutTask.cancel();
            timeOutTask = null;
        }
        backgroundHandler.removeCallbacks(timerWaitRunnable);
        backgroundHandler.removeCallbacks(detectAgainRunnable);
        backgroundHandler.removeCallbacks(resetRunnable);
        currentStatus = STATUS_DETECT_IDLE;
        checkAngleTime = 0;
        showTip = true;
        resetProject();
        clearStatus();
        isDetecting = false;
    }

    public void restart() {
        // Reopens the gate in the idle state but keeps used actions, the remaining count and any
        // pending timeout.
        currentStatus = STATUS_DETECT_IDLE;
        isDetecting = false;
    }

    private void initDetectLive() {
        showTip(detectLiveProject);
    }


    class BioAssayRunnable implements Runnable {

        /**
         * Reused by parserRect() for every frame, so the returned array is overwritten on the next
         * call.
         */
        float[] rect = new float[4];

        @Override
        public void run() {
            Bitmap detectBitmap = info.detectBitmap;
            VisionDetRet ret = faceDet.detectLD1(detectBitmap,info.faceBean);
            ArrayList<Point> landmark = ret.getFaceLandmarks();
            if (landmark == null) {//检测失败,提示摆正位置
                // Message 100 goes to the UI and the gate reopens; the phase is unchanged, so the
                // next frame continues where this one stopped.
                uiHandler.sendEmptyMessage(100);
                isDetecting = false;
                return;
            }
            // PREPARE also goes to checkLive, where isInit true starts the next action.
            if (currentStatus == STATUS_DETECT_IDLE) {
                checkAngle(landmark, ret);
            } else
                checkLive(parserRect(ret), landmark, currentStatus == STATUS_DETECT_LIVE_PREPARE);
        }

        private void checkAngle(ArrayList<Point> landmark, VisionDetRet ret) {
            int result = checkAngleResult(landmark);
            // A timeout or removeDetect() may have reopened the gate meanwhile; stopping keeps
            // this frame from overriding that reset.
            if (!isDetecting) return;
            if (result == 1) {
                // The first passing frame only bumps the count; the second starts the first
                // action, using this frame's box as the center baseline.
                if (checkAngleTime == 1) {
                    checkAngleTime = 0;
                    showTip = true;
                    saveImage();
                    checkLive(parserRect(ret), landmark, true);
                } else {
                    checkAngleTime++;
                    // timerWaitRunnable reopens the gate after 200 ms, so the angle check sees at
                    // most about five frames a second.
                    backgroundHandler.postDelayed(timerWaitRunnable, 200);
                }
            } else {
                // A failing frame restarts the two-frame count.
                checkAngleTime = 0;
                backgroundHandler.postDelayed(timerWaitRunnable, 200);
            }
        }

        /**
         * Compares the horizontal span from point 36 to 30 with the span from 30 to 45, each
         * scaled by the vertical span 36 to 30; e.g. 36=(100,100), 30=(150,150), 45 at x=200 gives
         * 100 and 100, a pass, while 30 at x=165 gives 130 and 70, a gap of 60 above 20, so 0.
         */
        private int checkAngleResult(ArrayList<Point> landmark) {
            if (showTip) {
                showTip(8);
                showTip = false;
            }
            //左侧差值
            int startX = landmark.get(36).x;
            int startY = landmark.get(36).y;
            //右侧差值
            int endX = landmark.get(45).x;
            //中点
            int centerX = landmark.get(30).x;
            int centerY = landmark.get(30).y;

            int eyeCenterXL = (int) (((centerX - startX) * 100.0F) / (centerY - startY));
            int eyeCenterXR = (int) (((endX - centerX) * 100.0F) / (centerY - startY));
            if (Math.abs(eyeCenterXL - eyeCenterXR) > 20) {
                return 0;
            }
            return 1;
        }

        private float[] parserRect(VisionDetRet ret) {
            // Adds info.offX/offY to the detector box, filling left, top, right, bottom in that
            // order.
            rect[0] = info.offX + ret.getLeft();
            rect[1] = info.offY + ret.getTop();
            rect[2] = info.offX + ret.getRight();
            rect[3] = info.offY + ret.getBottom();
            return rect;
        }

        private void saveImage() {
        }
    }

    private void checkLive(float[] rect, ArrayList<Point> landmark, boolean isInit) {
        // Starting an action picks an unused one, shows its tip, arms the 5 s timeout and stores
        // the box center; this same frame is then scored as the action's first sample.
        if (isInit) {
            randomCheckProject();
            showTip(detectLiveProject);
            timeOutTask = new TimeOutTask();
            timer.schedule(timeOutTask, DEFAULT_PROJECT_TIME_OUT);
            currentStatus = STATUS_DETECT_LIVE_ING;
            this.centerX = rect[0] + ((rect[2] - rect[0]) / 2.0F);
            this.centerY = rect[1] + ((rect[3] - rect[1]) / 2.0F);
        }
        int result = checkLiveResult(rect, landmark, detectLiveProject);
        if (!isDetecting) return;
        switch (result) {
            case -1://动作尚未完成,继续检测
                // -1 only reopens the gate; the streak and timeout carry over to the next frame.
                isDetecting = false;
                break;
            case 0://动作检测失败
                test(false);
                break;
            case 1://动作完成
                test(true);
                break;
            default://人脸偏移过大,重新开始检测
                // Discards the whole sequence, including actions already passed, and returns to
                // the angle check.
                if (timeOutTask != null) {
                    timeOutTask.cancel();
                    timeOutTask = null;
                }
                clearStatus();//清除状态
                resetProject();
                currentStatus = STATUS_DETECT_IDLE;
                isDetecting = false;
                break;
        }
    }

    private int checkLiveResult(float[] rect, ArrayList<Point> landmark, int project) {
        //获取人脸中心点，与人脸框中心点对比，如果相差过大，则判定为抖动
        float currentCenterX = rect[0] + ((rect[2] - rect[0]) / 2.0F);
        float currentCenterY = rect[1] + ((rect[3] - rect[1]) / 2.0F);
        // Returns 2 on a shift, otherwise the action check's result; e.g. a box center moving from
        // x=200 to x=275 is 75 px off, above 70, so 2.
        if (Math.abs(currentCenterX - centerX) > 70
                || Math.abs(currentCenterY - centerY) > 70) {
            return 2;
        }
        int result = -1;
        switch (project) {
            case 0: //检测眨眼
                result = checkEye(landmark);
                break;
            case 1: //检测张嘴
                result = checkMouth(landmark);
                break;
            case 2: //检测点头
                result = checkNod(landmark);
                break;
            case 3://检测摇头
                result = checkShake(landmark);
                break;
        }
        return result;
    }

    /**
     * Eye ratio is lid gap times 100 over a horizontal span, the smaller of both eyes; e.g. 80,
     * 65, 50 build a streak of 3 with peak 80, then 35 is below 80-40, so it returns 1.
     */
    private int checkEye(ArrayList<Point> landmark) {
        //获取眼睛的关键点
        Point endEyeCenterYL = landmark.get(38);
        Point startEyeCenterYL = landmark.get(40);
        Point startEyeCenterYR = landmark.get(43);
        Point endEyeCenterYR = landmark.get(47);
        Point endEyeCenterXL = landmark.get(39);
        Point startEyeCenterXR = landmark.get(42);
        // Either horizontal span being zero would divide by zero, so the frame is skipped with -1.
        if (startEyeCenterYR.x == startEyeCenterXR.x || endEyeCenterXL.x == endEyeCenterYL.x)
            return -1;
        // 取左右眼比值较小的
        int eyeScale = Math.min((endEyeCenterYR.y - startEyeCenterYR.y) * 100 / (startEyeCenterYR.x - startEyeCenterXR.x)
                , ((startEyeCenterYL.y - endEyeCenterYL.y) * 100 / (endEyeCenterXL.x - endEyeCenterYL.x)));

        //记录最大值
        if (maxValue < eyeScale)
            maxValue = eyeScale;
        if (checkThresholdTime == 0) {
            prevThreshold = eyeScale;
            checkThresholdTime = 1;
        } else if (checkThresholdTime > 2 && eyeScale < maxValue - 40) {
            prevThreshold = 0;
            checkThresholdTime = 0;
            maxValue = 0;
            return 1;
        } else {
            if (eyeScale < prevThreshold - 10) {
                prevThreshold = eyeScale;
                checkThresholdTime++;
            } else if (eyeScale - 30 > prevThreshold) {
                prevThreshold = eyeScale;
                checkThresholdTime = 1;
            }
        }
        MyLog.e(">>>>>>>>>>>>>>  eyeScale = " + eyeScale + " , prevThreshold = " + prevThreshold + ", checkThresholdTime = " + checkThresholdTime);
        return -1;
    }


    /**
     * Mouth ratio is inner lip gap times 100 over mouth width; the streak grows on rises of more
     * than 4, restarts on falls of more than 8, and passes once it is over 2 and the ratio is more
     * than 20 above maxValue.
     */
    private int checkMouth(ArrayList<Point> landmark) {
        Point topPoint = landmark.get(62);
        Point bottomPoint = landmark.get(66);
        Point startPoint = landmark.get(60);
        Point endPoint = landmark.get(64);

        //top->bottom 除 start->end
        int mouthScale = (Math.abs(bottomPoint.y - topPoint.y) * 100 / (endPoint.x - startPoint.x));
        //记录最小值
        if (maxValue > mouthScale)
            maxValue = mouthScale;

        if (checkThresholdTime == 0) {
            prevThreshold = mouthScale;
            checkThresholdTime = 1;
        } else if (checkThresholdTime > 2 && mouthScale - maxValue > 20) {
            prevThreshold = 0;
            checkThresholdTime = 0;
            maxValue = 0;
            return 1;
        } else {
            if (mouthScale - 4 > prevThreshold) {
                prevThreshold = mouthScale;
                checkThresholdTime++;
            } else if (mouthScale < prevThreshold - 8) {
                prevThreshold = mouthScale;
                checkThresholdTime = 1;
            }
        }
        return -1;
    }


    /**
     * Ratio of the vertical gap from point 21 to point 39 over outer eye width; e.g. 30, 27, 24
     * each fall by more than 2 and build a streak of 3, then 23 is below 30-6, so it returns 1,
     * while a rise above 4 restarts the streak.
     */
    private int checkNod(ArrayList<Point> landmark) {
        Point topPoint = landmark.get(21);
        Point bottomPoint = landmark.get(39);
        //左右外眼角
        Point rectPoint1 = landmark.get(36);
        Point rectPoint2 = landmark.get(45);
        //外眼角间距,作为人脸宽度
        int faceRectWidth = rectPoint2.x - rectPoint1.x;
        //top->bottom 除 人脸宽度

        int nodScale = (bottomPoint.y - topPoint.y) * 100 / (faceRectWidth);
        //记录最大值
        if (maxValue < nodScale)
            maxValue = nodScale;
        if (checkThresholdTime == 0) {
            prevThreshold = nodScale;
            checkThresholdTime = 1;
        } else if (checkThresholdTime > 2 && nodScale < maxValue - 6) {
            prevThreshold = 0;
            checkThresholdTime = 0;
            maxValue = 0;
            return 1;
        } else {
            if (prevThreshold - nodScale > 2) {
                prevThreshold = nodScale;
                checkThresholdTime++;
            } else if (nodScale - 4 > prevThreshold) {
                prevThreshold = nodScale;
                checkThresholdTime = 1;
            }
        }
        return -1;
    }


    /**
     * The smaller nose-to-corner distance times 100 over eye width falls as the head turns; e.g.
     * 50, 45, 40 each fall by more than 4 and build a streak of 3, then 38 is below 50-10, so it
     * returns 1.
     */
    private int checkShake(ArrayList<Point> landmark) {
        //鼻梁点与左右外眼角
        Point centerPoint = landmark.get(29);
        Point rectPoint1 = landmark.get(36);
        Point rectPoint2 = landmark.get(45);
        //外眼角间距,作为人脸宽度
        int faceRectWidth = rectPoint2.x - rectPoint1.x;
        int shakeScale = Math.min((centerPoint.x - rectPoint1.x), (rectPoint2.x - centerPoint.x));
        //center.x->left.x,center.x->right.x 除 人脸宽度

        shakeScale = shakeScale * 100 / faceRectWidth;
        //记录最大值
        if (maxValue < shakeScale)
            maxValue = shakeScale;
        if (checkThresholdTime == 0) {
            prevThreshold = shakeScale;
            checkThresholdTime = 1;
        } else if (checkThresholdTime > 2 && shakeScale < maxValue - 10) {
            prevThreshold = 0;
            checkThresholdTime = 0;
            maxValue = 0;
            return 1;
        } else {
            if (shakeScale + 4 < prevThreshold) {
                prevThreshold = shakeScale;
                checkThresholdTime++;
            } else if (shakeScale - 8 > prevThreshold) {
                prevThreshold = shakeScale;
                checkThresholdTime = 1;
            }
        }
        return -1;
    }


    private void test(boolean result) {
        detectLiveResult(result);
    }

    /**
     * Ends one action; e.g. with projectNum 2 the first pass leaves 1, keeps the gate closed for
     * 2.3 s and shows tip 9, and the second pass leaves 0 and ends with tip 5.
     */
    private void detectLiveResult(boolean result) {
        if (timeOutTask != null) {
            timeOutTask.cancel();
            timeOutTask = null;
        }
        clearStatus();
        // Without a handler nothing can be posted, so only the gate is reopened.
        if (backgroundHandler == null) {
            isDetecting = false;
            return;
        }
        if (result) {
            detectActionNumCheck = --detectActionNumCheck;
            if (detectActionNumCheck > 0) {
                backgroundHandler.postDelayed(timerLockRunnable, DEFAULT_FINISH_PROJECT_DELAY);
                showTip(9);
                return;
            }
        }
        // Completion and failure both clear used actions and refill the count.
        resetProject();
        if (result) {//活体检测正常提示,5
            showTip(5);
        } else {//活体检测异常提示,6
            showTip(6);
            // After a failure the gate stays closed for 2 s, then the angle check starts over.
            backgroundHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    currentStatus = STATUS_DETECT_IDLE;
                    isDetecting = false;
                }
            }, 2000);
        }
    }

    //清除检测状态
    private void clearStatus() {
        // Resets the streak and baseline; maxValue is left as is.
        prevThreshold = 0;
        checkThresholdTime = 0;
    }


    private Runnable detectAgainRunnable = new Runnable() {
        @Override
        public void run() {
            initDetectLive();
            currentStatus = STATUS_DETECT_LIVE_ING;
            backgroundHandler.postDelayed(resetRunnable, DEFAULT_START_PROJECT_DELAY);
        }
    };

    private Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            isDetecting = false;
        }
    };

    private Runnable timerWaitRunnable = new Runnable() {
        @Override
        public void run() {
            currentStatus = STATUS_DETECT_IDLE;
            isDetecting = false;
        }
    };

    /**
     * Posted after a passed action; PREPARE makes the next frame call checkLive with isInit true.
     */
    private Runnable timerLockRunnable = new Runnable() {
        @Override
        public void run() {
            currentStatus = STATUS_DETECT_LIVE_PREPARE;
            isDetecting = false;
        }
    };

    //检测新的项目
    private void randomCheckProject() {
        int length = detectLiveProjects.length;
        int index = 0;

        // Draws indices until one is untagged; at least one tag must be false or this never ends.
        do {
            index = random.nextInt(length);
        } while (detectLiveTags[index]);
        detectLiveProject = detectLiveProjects[index];
        // Tags go by index, so an action code listed twice can be chosen twice in one sequence.
        detectLiveTags[index] = true;
    }

    private void resetProject() {
        detectActionNumCheck = defaultActionNum;
        int length = detectLiveTags.length;
        for (int i = 0; i < length; i++) {
            detectLiveTags[i] = false;
        }
    }

    private void showTip(int msg) {
        Message message = Message.obtain();
        // Every tip and result code from this class travels as what 102 with the code boxed in
        // obj.
        message.what = 102;
        message.obj = msg;
        uiHandler.sendMessage(message);
    }
}
