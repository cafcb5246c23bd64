/*
 * Models one step of a configuration sequence as a node in a singly linked chain. Each step holds
 * a retry budget, an optional pass/fail checker and a callback. Numbering and totals are written
 * by walking nextStep from the node called, so they belong on the head once the chain is built.
 * verify runs the checker and then either hands the next step to the callback or reports the
 * checker's error code.
 */
package com.branoro.iot.msmart.apconfig;

import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.config3.MSConfigStepName;
import com.branoro.iot.msmart.config3.MSDeviceConfigStep;
import com.branoro.iot.msmart.config.callback.ErrorCallback;
import com.branoro.iot.msmart.entity.MSErrorMessage;

/**
 * 配网的每一步的具体实现
 */
public final class ApConfigStep extends MSDeviceConfigStep {
    public static final String TAG = "MSAPConfigStep";

    /**
     * 回调
     */
    public ErrorCallback callback;

    /**
     * 检测器，为null，即无需检测
     */
    public ApConfigChecker checker;

    /**
     * 可以重试的次数
     */
    public int retryCount;

    /**
     * 下一步
     */
    public ApConfigStep nextStep;

    /**
     * Step number and total start at 0 and are filled in later by advanceStep and setTotal. The
     * callback must be set, because verify and notifySuccess call it without a null check.
     */
    public ApConfigStep(MSConfigStepName stepName, int retryCount, ErrorCallback callback) {
        super(0, 0, stepName);
        this.retryCount = retryCount;
        this.callback = callback;
    }

    /**
     * 给整个step链分配step数
     *
     * @return 链中最后一个step的序号
     */
    public final int advanceStep(int index) {
        // Numbers this node and every following node consecutively from index + 1. For a
        // three-step chain, advanceStep(0) assigns 1, 2 and 3 and returns 3, which can then be
        // passed to setTotal.
        ApConfigStep nextStep = this;
        do {
            nextStep.step = ++index;
            nextStep = nextStep.nextStep;
        } while (nextStep != null);
        return index;
    }

    /**
     * 执行checker中定义的检测
     */
    public final void verify() {
        // A null checker counts as passed, so the step succeeds without any check.
        if (checker == null || checker.isPassed()) {
            notifySuccess();
        } else {
            callback.onError(new MSErrorMessage(checker.getErrorCode(), "checker is not pass"));
        }
    }

    public final void setChecker(ApConfigChecker checker) {
        this.checker = checker;
    }

    public final void setTotal(int total) {
        ApConfigStep nextStep = this;
        do {
            nextStep.total = total;
            nextStep = nextStep.nextStep;
        } while (nextStep != null);
    }

    /**
     * 消费重试次数
     *
     * @return true - 允许重试，false - 失败阶段结束
     */
    public final boolean consumeRetry() {
        // The count is decremented before it is tested. With retryCount 2, successive calls return
        // true, true, then false, and the count stays clamped at 0 after that.
        retryCount--;
        if (retryCount < 0) {
            retryCount = 0;
            return false;
        } else {
            return true;
        }
    }

    public final void notifySuccess() {
        SdkLogger.logInfo("MSAPConfigStep", "Ap config step " + getStepName() + " success");
        // At the last step nextStep is null, so the callback receives null.
        callback.onResult(nextStep);
    }

    @Override
    public final String toString() {
        return "ApConfigStep{" +
                "step=" + step +
                ", total=" + total +
                ", stepName=" + stepName +
                '}';
    }
}
