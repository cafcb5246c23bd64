/*
 * Keeps requesting a verify key on its own handler thread until a request succeeds. start creates
 * the thread and posts MSG_VERIFY, and VerifyMessageHandler turns that message into
 * requestVerifyKey with a VerifyKeyCallback. That callback either notifies the registered
 * CertSuccessCallbacks and calls stop, or posts MSG_VERIFY again after a delay. Subclasses supply
 * the request itself through requestVerifyKey and refreshVerifyKey. stop clears pending messages
 * and quits the thread, so a later start builds a new one.
 */
package com.branoro.iot.msmart.cert;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.entity.MSErrorMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取verifyKey
 * 内部维护一个状态；如果没有获取到，则重试
 */
public abstract class KeyVerifier {
    public String tag = getClass().getSimpleName();

    public static final int MSG_VERIFY = 1000;
    public static final int BASE_DELAY_MS = 1000;
    public static final int RETRY_DELAY_MS = 30000;
    // 快速重试次数，用完后按RETRY_DELAY_MS间隔重试
    public static final int MAX_RETRY_COUNT = 3;
    /**
     * Short-delay retries left. VerifyKeyCallback lowers it after each failure and switches to
     * RETRY_DELAY_MS once it reaches zero.
     */
    public int retryCount = MAX_RETRY_COUNT;

    public static final int STATE_IDLE = 0;
    public static final int STATE_RUNNING = 1;
    /**
     * start sets STATE_IDLE and returns early when it is already set, so a second start during an
     * active cycle posts no duplicate message. stop puts STATE_RUNNING back.
     */
    public int state = STATE_RUNNING;

    public Handler handler;
    public List<CertSuccessCallback> listeners = new ArrayList<>();

    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public abstract void requestVerifyKey(MSCallback callback);

    public abstract void refreshVerifyKey(MSCallback callback);

    public static void triggerRequest(KeyVerifier verifier) {
        verifier.requestKey();
    }

    public static int getRetryCount(KeyVerifier verifier) {
        return verifier.retryCount;
    }

    public static int decrementRetryCount(KeyVerifier verifier) {
        // Post-decrement returns the count before lowering it: with 3 left it returns 3 and leaves
        // 2.
        return verifier.retryCount--;
    }

    private void initHandler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("getVerifyKeyThread");
            thread.start();
            // The handler runs on the new thread's looper, so each MSG_VERIFY, and with it each
            // requestVerifyKey call, runs off the main thread.
            handler = new Handler(thread.getLooper(), new VerifyMessageHandler(this));
        }
    }

    private void cancelPending() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void releaseHandler() {
        cancelPending();
        if (handler != null) {
            handler.getLooper().quit();
            handler = null;
        }
    }

    public final void start() {
        initHandler();
        if (state == STATE_IDLE) {
            return;
        }
        state = STATE_IDLE;
        // 开始verify key请求
        handler.sendEmptyMessage(MSG_VERIFY);
    }

    public final void stop() {
        // 恢复初始状态
        state = STATE_RUNNING;
        // 清空handler中的消息
        cancelPending();
        // 退出handle thread
        releaseHandler();
    }

    private synchronized void resetAndRequest() {
        cancelPending();
        retryCount = MAX_RETRY_COUNT;
        state = STATE_RUNNING;
        handler.sendEmptyMessage(MSG_VERIFY);
    }

    private synchronized void requestKey() {
        requestVerifyKey(new VerifyKeyCallback(this));
    }

    /**
     * Posts to the main looper, so MSCallback results reach callers on the main thread whatever
     * thread the request finished on.
     */
    public final void notifySuccess(MSCallback callback) {
        mainHandler.post(() -> callback.onComplete());
    }

    public final void notifyError(MSCallback callback, MSErrorMessage errorMessage) {
        mainHandler.post(() -> callback.onError(errorMessage));
    }

    public final void addCallback(CertSuccessCallback callback) {
        listeners.add(callback);
    }

    private void removeCallback(CertSuccessCallback callback) {
        listeners.remove(callback);
    }

}
