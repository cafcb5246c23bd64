/*
 * Runs a face liveness check on a background handler thread. Each frame passed to startDetection
 * goes through the face detector, first waiting for a frontal pose on two consecutive frames, then
 * testing a randomly chosen action (eye, mouth, brow or nose) against landmark ratios. Progress
 * and outcomes go to messageHandler as what 102 messages carrying an integer code, except for 100,
 * which is sent directly when no landmarks are found. state, detecting and the ratio counters are
 * shared by the frame checker, the delayed runnables and a timer thread whose task calls
 * cancelPending. Frames are meant to be fed only while isReady is true, because detecting goes
 * back to false only once a frame or a delayed step has been handled.
 */
package app.face.detect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.tzutalin.dlib.FaceDet;

import app.tile.TileBitmap;
import app.vision.face.FaceInfo;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class LivenessDetector extends HandlerWorker {

    /**
     * Action codes understood by evaluateMode; code 1 selects the mouth check and has no constant.
     */
    public static final int MODE_EYE = 0;
    public static final int MODE_BROW = 2;
    public static final int MODE_NOSE = 3;
    /**
     * The action under test, taken from actionIds by pickNextAction and sent as a message obj when
     * the action begins.
     */
    public int currentAction = 0;
    public int totalActions = 0;
    /**
     * Counts down on each success in finishWith; reaching zero ends the sequence, and
     * resetUsedActions restores it to totalActions.
     */
    public int remainingActions = 0;
    /**
     * Frontal frames seen in a row during the angle check; the second one starts an action.
     */
    public int retryCount = 0;
    /**
     * While true, the next angle check sends code 8 and clears the flag, so that code goes out
     * once until cancelPending or a frontal start sets it again.
     */
    public boolean canStart = true;
    /**
     * Tracking shared by all four evaluators: prevThreshold is the last ratio that changed the
     * count, checkThresholdTime counts qualifying moves, and peakScale holds the extreme seen.
     * resetStage zeros all three between actions.
     */
    public int prevThreshold = 0;
    public int checkThresholdTime = 0;
    public int peakScale = 0;

    /**
     * STEP_DELAY_MS is the gap startRunnable leaves before stopRunnable, RETRY_DELAY_MS the pause
     * before the next action after a success, and TIMEOUT_MS how long one action may run before
     * ResetTimerTask clears everything.
     */
    public final static long STEP_DELAY_MS = 1600;
    public final static long RETRY_DELAY_MS = 2300;
    public final static long TIMEOUT_MS = 5000;
    /**
     * Volatile because the caller's thread reads these through isReady while the handler thread
     * and the timer thread write them.
     */
    public volatile boolean ready = true;
    public volatile boolean detecting = false;
    // 0: checking the face angle, 2: pick a new action on the next frame, 3: action in progress
    public volatile int state = 0;

    public Random random = new Random();
    public Handler messageHandler;
    public FaceDet faceDet;
    public TileBitmap frame;
    /**
     * Centre of the face box when the current action started; evaluateMode returns 2 once the face
     * drifts more than 70 px from it on either axis.
     */
    public float faceCenterX, faceCenterY;

    /**
     * A daemon timer, so a pending timeout never keeps the process alive; its tasks run on the
     * timer's own thread, not on handler.
     */
    public Timer timer = new Timer(true);
    public int[] actionIds;
    /**
     * Parallel to actionIds; marks the ids already used in the current sequence so pickNextAction
     * does not repeat one.
     */
    public boolean[] actionUsed;
    public ResetTimerTask timeoutTask = null;


    /**
     * start() is called before handler is used, and the action list and faceDet are set up in a
     * posted task, so that setup runs on the handler's thread rather than the caller's.
     */
    public LivenessDetector(Handler messageHandler,
                            int[] actionIds, int actionCount, Context context) {
        this.messageHandler = messageHandler;
        start();
        handler.post(new Runnable() {
            @Override
            public void run() {
                setActions(actionIds, actionCount);
                state = 0;
                faceDet = FaceDet.c(BioassayFiles.getCacheDir(context) + "/5.dat");
                ready = true;
            }
        });
    }

    /**
     * Fires on the timer thread when an action runs past TIMEOUT_MS; it clears its own reference
     * first, then cancelPending drops all pending steps and resets the sequence.
     */
    public class ResetTimerTask extends TimerTask {
        @Override
        public void run() {
            timeoutTask = null;
            cancelPending();
        }
    }


    /**
     * Announces currentAction, marks the action as in progress and, after STEP_DELAY_MS, lets
     * stopRunnable clear detecting so the next frame is accepted.
     */
    public Runnable startRunnable = new Runnable() {
        @Override
        public void run() {
            sendCurrentAction();
            state = 3;
            handler.postDelayed(stopRunnable, STEP_DELAY_MS);
        }
    };

    public Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            detecting = false;
        }
    };

    /**
     * Posted 200 ms after an angle check; state 0 with detecting false makes isReady true again,
     * so the next frame repeats the angle check.
     */
    public Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            state = 0;
            detecting = false;
        }
    };

    /**
     * A cancelled Timer cannot schedule again and timer is null afterwards, so release has to be
     * the last call on this object.
     */
    public void release() {
        timer.cancel();
        timer = null;
        if (frame != null && frame.bitmap != null && !frame.bitmap.isRecycled()) {
            frame.bitmap.recycle();
        }
    }

    /**
     * Marks the detector busy before posting, so isReady turns false at once; FrameChecker later
     * reads the frame field on the handler thread.
     */
    public void startDetection(TileBitmap frame) {
        detecting = true;
        this.frame = frame;
        handler.post(frameChecker);
    }

    /**
     * Clears all pending work and sequence state before the worker is stopped.
     */
    public void stopDetection() {
        cancelPending();
        stop();
    }

    /**
     * Calls start() only while handler is null, so once a handler exists repeated calls do
     * nothing.
     */
    public void ensureInitialized() {
        if (handler == null) {
            start();
        }
    }

    /**
     * Full reset used by the timeout and by stopDetection: it cancels the timer task and the three
     * posted step runnables, returns to the angle check, clears the action counters and used
     * flags, and frees the detector for the next frame.
     */
    public void cancelPending() {
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
        handler.removeCallbacks(resetRunnable);
        handler.removeCallbacks(startRunnable);
        handler.removeCallbacks(stopRunnable);
        state = 0;
        retryCount = 0;
        canStart = true;
        resetUsedActions();
        resetStage();
        detecting = false;
    }

    /**
     * Unlike cancelPending, this leaves the timeout task, the posted runnables and the action
     * progress untouched; it only sends the next frame back to the angle check.
     */
    public void abort() {
        state = 0;
        detecting = false;
    }

    private void sendCurrentAction() {
        sendMessage(currentAction);
    }


    /**
     * totalActions is how many successes complete a sequence; actions are drawn from ids without
     * repeats, so it has to be no larger than ids.length for pickNextAction to finish.
     */
    public void setActions(int[] ids, int totalActions) {
        actionIds = ids;
        actionUsed = new boolean[ids.length];
        this.totalActions = totalActions;
        remainingActions = totalActions;
    }

    private void processFace(final float[] foundFaceRect, final ArrayList<Point> foundLandmarkPointList, boolean startDetectCurrentAction) {
        // On the frame that begins an action, the action is picked and announced, the timeout is
        // armed and the face centre is recorded, so evaluateMode sees zero drift on this same
        // frame.
        if (startDetectCurrentAction) {
            pickNextAction();
            sendMessage(currentAction);
            timeoutTask = new ResetTimerTask();
            timer.schedule(timeoutTask, TIMEOUT_MS);
            state = 3;
            faceCenterX = foundFaceRect[0] + (foundFaceRect[2] - foundFaceRect[0]) / 2f;
            faceCenterY = foundFaceRect[1] + (foundFaceRect[3] - foundFaceRect[1]) / 2f;
        }
        int result = -1;
        result = evaluateMode(foundFaceRect, foundLandmarkPointList, currentAction);
        // A timeout or cancel on another thread may clear detecting during evaluation; the result
        // is then dropped.
        if (!detecting) return;
        switch (result) {
            case 1: {
                onActionResult(true);
                break;
            }
            case 0: {
                onActionResult(false);
                break;
            }
            case -1: {
                // state stays 3, so the next frame keeps testing the same action with its counters
                // intact.
                detecting = false;
                break;
            }
            default: {
                // the face moved too far from where the action started
                if (timeoutTask != null) {
                    timeoutTask.cancel();
                    timeoutTask = null;
                }
                resetStage();
                resetUsedActions();
                state = 0;
                detecting = false;
                break;
            }
        }
    }

    public FrameChecker frameChecker = new FrameChecker();


    /**
     * Handler-thread task for one frame. Landmarks drive either the angle check (state 0) or
     * action evaluation, with state 2 telling processFace to start a new action; a frame without
     * landmarks sends 100 and frees the detector.
     */
    @NBSInstrumented()
    public class FrameChecker implements Runnable {
        /**
         * Reused for every frame, so the array returned by parserRect is overwritten on the next
         * call.
         */
        public float[] rect = new float[4];

        @Override
        public void run() {
            Bitmap bitmap = frame.bitmap;
            FaceInfo faceInfo = faceDet.b(bitmap, frame.tile);
            ArrayList<Point> points = faceInfo.getLandmarks();
            if (points == null) {
                messageHandler.sendEmptyMessage(100);
                detecting = false;
                return;
            }
            if (state == 0) {
                checkAngle(points, faceInfo);
            } else {
                processFace(parserRect(faceInfo), points, state == 2);
            }
        }

        /**
         * The first frontal result only raises retryCount and re-enables frames 200 ms later
         * through resetRunnable, a non-frontal result clears the streak, and the second frontal
         * result in a row starts the action on the same frame.
         */
        private void checkAngle(ArrayList<Point> foundLandmarkPointList, FaceInfo faceInfo) {
            int r = checkAngleResult(foundLandmarkPointList);
            // If a timeout or cancel cleared detecting meanwhile, the reset state it left is kept.
            if (!detecting) {
                return;
            }
            switch (r) {
                case 1: {
                    // the face has to be frontal on two frames in a row
                    if (retryCount == 1) {
                        retryCount = 0;
                        canStart = true;
                        saveImage();
                        processFace(parserRect(faceInfo), foundLandmarkPointList, true);
                    } else {
                        retryCount++;
                        handler.postDelayed(resetRunnable, 200);
                    }
                }
                break;
                case 0: {
                    retryCount = 0;
                    handler.postDelayed(resetRunnable, 200);
                }
                break;
            }
        }

        /**
         * Compares the horizontal offsets of the nose point from points 36 and 45, each scaled by
         * the vertical gap from point 36 to the nose. Example: offsets 40 and 34 over a gap of 50
         * give 80 and 68; the difference of 12 is within 20, so the pose counts as frontal and 1
         * is returned.
         */
        private int checkAngleResult(final ArrayList<Point> foundLandmarkPointList) {
            if (canStart) {
                sendMessage(8);
                canStart = false;
            }
            Point left_eye_2 = foundLandmarkPointList.get(36);
            Point right_eye_2 = foundLandmarkPointList.get(45);
            Point nose = foundLandmarkPointList.get(30);
            int nose_left = nose.x - left_eye_2.x;
            int nose_right = right_eye_2.x - nose.x;
            int angle_left = (int) (nose_left * 100f / (nose.y - left_eye_2.y));
            int angle_right = (int) (nose_right * 100f / (nose.y - left_eye_2.y));

            int delta = Math.abs(angle_left - angle_right);
            return delta > 20 ? 0 : 1;
        }


        private void saveImage() {
        }

        /**
         * Adds frame.level to the x edges and frame.index to the y edges, giving left, top, right,
         * bottom.
         */
        private float[] parserRect(FaceInfo faceInfo) {
            rect[0] = faceInfo.getLeft() + frame.level;
            rect[1] = faceInfo.getTop() + frame.index;
            rect[2] = faceInfo.getRight() + frame.level;
            rect[3] = faceInfo.getBottom() + frame.index;
            return rect;
        }
    }


    /**
     * Drift is checked before any action: 2 is returned when the box centre has moved more than 70
     * px from faceCenterX/Y. Otherwise the evaluator for mode gives 1 for done or -1 for not yet,
     * and an unknown mode gives -1.
     */
    private int evaluateMode(final float[] foundFaceRect, final ArrayList<Point> foundLandmarkPointList, int mode) {
        float index_x = foundFaceRect[0] + (foundFaceRect[2] - foundFaceRect[0]) / 2f;
        float index_y = foundFaceRect[1] + (foundFaceRect[3] - foundFaceRect[1]) / 2f;
        int distance = 70;
        if (Math.abs(index_x - faceCenterX) > distance
                || Math.abs(index_y - faceCenterY) > distance) {
            return 2;
        }
        int result = -1;
        switch (mode) {
            case MODE_EYE: {
                result = evaluateEye(foundLandmarkPointList);
            }
            break;
            case MODE_BROW: {
                result = evaluateBrow(foundLandmarkPointList);
            }
            break;
            case MODE_NOSE: {
                result = evaluateNose(foundLandmarkPointList);
            }
            break;
            case 1: // mouth
                result = evaluateMouth(foundLandmarkPointList);
                break;
        }
        return result;
    }

    /**
     * The ratio is the gap from point 62 to 66, times 100, over the 60-to-64 width, and peakScale
     * keeps the lowest value, starting from 0. The count rises when the ratio climbs more than 4
     * above prevThreshold and restarts at 1 after a fall of more than 8. Example from a reset: 5,
     * 10 and 16 bring the count to 3, then 22 exceeds peakScale 0 by more than 20 and returns 1.
     */
    private int evaluateMouth(final ArrayList<Point> foundLandmarkPointList) {
        Point r_3 = foundLandmarkPointList.get(62);
        Point r_7 = foundLandmarkPointList.get(66);
        Point l_1 = foundLandmarkPointList.get(60);
        Point r_1 = foundLandmarkPointList.get(64);
        int level = Math.abs(r_7.y - r_3.y);
        int vertical = r_1.x - l_1.x;
        int mouseScale = level * 100 / vertical;

        if (peakScale > mouseScale) {
            peakScale = mouseScale;
        }

        if (checkThresholdTime == 0) {
            prevThreshold = mouseScale;
            checkThresholdTime++;
        } else {
            if (checkThresholdTime > 2) {
                int delta = mouseScale - peakScale;

                if (delta > 20) {
                    peakScale = 0;
                    prevThreshold = 0;
                    checkThresholdTime = 0;
                    return 1;
                }
            }
            if (mouseScale - 4 > prevThreshold) {
                prevThreshold = mouseScale;
                checkThresholdTime++;
            } else {
                if (mouseScale < (prevThreshold - 8)) {
                    prevThreshold = mouseScale;
                    checkThresholdTime = 1;
                }
            }
        }

        return -1;
    }

    /**
     * The ratio is the vertical gap from point 21 down to 39, times 100, over the 36-to-45 width,
     * and peakScale keeps the highest value. Falls of more than 2 raise the count, a rise of more
     * than 4 restarts it at 1, and with the count above 2 a ratio more than 6 under the peak
     * succeeds. Example: 30, 27, 24, 23 returns 1 on 23, since 23 < 30 - 6.
     */
    private int evaluateBrow(final ArrayList<Point> foundLandmarkPointList) {
        Point l_re_1 = foundLandmarkPointList.get(21);
        Point l_re_5 = foundLandmarkPointList.get(39);
        Point r_re_1 = foundLandmarkPointList.get(36);
        Point r_re_5 = foundLandmarkPointList.get(45);
        int level = l_re_5.y - l_re_1.y;
        int vertical = r_re_5.x - r_re_1.x;
        int browScale = 100 * level / vertical;
        if (peakScale < browScale) {
            peakScale = browScale;
        }
        if (checkThresholdTime == 0) {
            prevThreshold = browScale;
            checkThresholdTime++;
        } else {
            if (checkThresholdTime > 2) {
                if (browScale < (peakScale - 6)) {
                    peakScale = 0;
                    prevThreshold = 0;
                    checkThresholdTime = 0;
                    return 1;
                }
            }
            if (prevThreshold - browScale > 2) {
                prevThreshold = browScale;
                checkThresholdTime++;
            } else if (browScale - 4 > prevThreshold) {
                prevThreshold = browScale;
                checkThresholdTime = 1;
            }
        }

        return -1;
    }

    /**
     * The ratio is the smaller of the horizontal distances from point 29 to points 36 and 45,
     * times 100, over their total width, so it is highest when point 29 sits midway. Falls of more
     * than 4 raise the count, a rise of more than 8 restarts it at 1, and with the count above 2 a
     * value more than 10 below the peak returns 1. Example: 50, 45, 40, 39 succeeds on 39, which
     * is under 50 - 10.
     */
    private int evaluateNose(final ArrayList<Point> foundLandmarkPointList) {
        Point tipPoint = foundLandmarkPointList.get(29);
        Point leftEyeLeftSidePoint = foundLandmarkPointList.get(36);
        Point rightEyeRightSidePoint = foundLandmarkPointList.get(45);
        int qianbianshu = tipPoint.x - leftEyeLeftSidePoint.x;
        int houbianshu = rightEyeRightSidePoint.x - tipPoint.x;
        int zonghoupin = rightEyeRightSidePoint.x - leftEyeLeftSidePoint.x;
        int noseScale = 100 * Math.min(qianbianshu, houbianshu) / zonghoupin;
        if (peakScale < noseScale) {
            peakScale = noseScale;
        }
        if (checkThresholdTime == 0) {
            prevThreshold = noseScale;
            checkThresholdTime++;
        } else {
            if (checkThresholdTime > 2) {
                if (noseScale < (peakScale - 10)) {
                    peakScale = 0;
                    prevThreshold = 0;
                    checkThresholdTime = 0;
                    return 1;
                }
            }

            if (noseScale + 4 < prevThreshold) {
                prevThreshold = noseScale;
                checkThresholdTime++;
            } else if (noseScale - 8 > prevThreshold) {
                prevThreshold = noseScale;
                checkThresholdTime = 1;
            }
        }

        return -1;
    }

    /**
     * Each side's ratio is a vertical gap (points 38 to 40, or 43 to 47), times 100, over a
     * horizontal distance (38 to 39, or 42 to 43), and the smaller of the two is used, with
     * peakScale keeping the highest. A fall of more than 10 raises the count, a rise of more than
     * 30 restarts it at 1, and with the count above 2 a value more than 40 below the peak returns
     * 1. Example: 60, 45, 30, 15 succeeds on 15, which is under 60 - 40.
     */
    private int evaluateEye(final ArrayList<Point> foundLandmarkPointList) {
        Point l_re_1 = foundLandmarkPointList.get(38);
        Point l_re_5 = foundLandmarkPointList.get(40);
        Point r_re_1 = foundLandmarkPointList.get(43);
        Point r_re_5 = foundLandmarkPointList.get(47);
        Point left = foundLandmarkPointList.get(39);
        Point right = foundLandmarkPointList.get(42);
        int leftEyeScale = 100 * (l_re_5.y - l_re_1.y) / (left.x - l_re_1.x);
        int rightScare = 100 * (r_re_5.y - r_re_1.y) / (r_re_1.x - right.x);
        int eyeScale = Math.min(rightScare, leftEyeScale);
        if (peakScale < eyeScale) {
            peakScale = eyeScale;
        }
        if (checkThresholdTime == 0) {
            prevThreshold = eyeScale;
            checkThresholdTime++;
        } else {
            if (checkThresholdTime > 2) {
                if (eyeScale < (peakScale - 40)) {
                    peakScale = 0;
                    prevThreshold = 0;
                    checkThresholdTime = 0;
                    return 1;
                }
            }

            if (eyeScale < prevThreshold - 10) {
                prevThreshold = eyeScale;
                checkThresholdTime++;
            } else if (eyeScale - 30 > prevThreshold) {
                prevThreshold = eyeScale;
                checkThresholdTime = 1;
            }
        }
        DetectLog.log(">>>>>>>>>>>>>>  eyeScale = " + eyeScale + " , prevThreshold = "
                + prevThreshold + ", checkThresholdTime = " + checkThresholdTime);
        return -1;
    }

    private void resetStage() {
        peakScale = 0;
        prevThreshold = 0;
        checkThresholdTime = 0;
    }

    /**
     * remainingActions is decremented only on success, because && short-circuits. A success with
     * actions left schedules retryRunnable and sends 9. Otherwise the used flags and the count are
     * reset, then 5 is sent for a finished sequence, or 6 for a failure, which re-enables the
     * angle check after 2000 ms. Example: with totalActions 2, the first success leaves 1 and
     * continues, and the second reaches 0 and sends 5.
     */
    private void finishWith(boolean success) {
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
        resetStage();
        // With no handler nothing can be posted, so the detector is only freed.
        if (handler == null) {
            detecting = false;
            return;
        }
        if (success && --remainingActions > 0) {
            handler.postDelayed(retryRunnable, RETRY_DELAY_MS);
            sendMessage(9);
            return;
        }
        resetUsedActions();
        if (success) {
            sendMessage(5);
        } else {
            sendMessage(6);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    state = 0;
                    detecting = false;
                }
            }, 2000);
        }
    }

    private void onActionResult(boolean success) {
        finishWith(success);
    }

    /**
     * Sets state 2 so the next accepted frame starts a fresh action without another angle check.
     */
    public Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            state = 2;
            detecting = false;
        }
    };

    /**
     * Draws random indices until one is unmarked, so at least one id has to remain unused; the
     * chosen id is then marked to keep it out of later picks in the same sequence.
     */
    private void pickNextAction() {
        int n = actionIds.length;
        int i;
        do {
            i = random.nextInt(n);
        } while (actionUsed[i]);
        currentAction = actionIds[i];
        actionUsed[i] = true;
    }

    /**
     * Also restores remainingActions, so the count of required successes starts over.
     */
    private void resetUsedActions() {
        remainingActions = totalActions;
        for (int i = 0, n = actionUsed.length; i < n; i++) {
            actionUsed[i] = false;
        }
    }

    /**
     * Every code, action ids and status codes alike, goes out as what 102 with the integer boxed
     * in obj.
     */
    private void sendMessage(int action) {
        Message msg = Message.obtain();
        msg.what = 102;
        msg.obj = action;
        messageHandler.sendMessage(msg);
    }

    /**
     * detecting stays true from startDetection until the frame's handling or a delayed step clears
     * it, so a new frame belongs here only when this returns true.
     */
    public boolean isReady() {
        return ready && (!detecting) && handler != null;
    }


    @Override
    public String getThreadName() {
        return "detect_live";
    }
}
