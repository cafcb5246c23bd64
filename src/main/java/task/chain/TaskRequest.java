/*
 * Holds one task's input data, callback, recorded result, time-out and cancel flags, plus a random
 * identifier made per instance. Interceptors pass a result to process, which asks the chain for a
 * direction and then either sends the result's output to the callback or hands control back to the
 * chain through finish.
 */
package task.chain;

import com.huawei.location.lite.common.chain.Data;

import task.log.Logger2;

import java.util.UUID;

public class TaskRequest {
    public Data data;
    public ResultCallback callback;
    public TaskResult result;
    /**
     * Two minutes: 2 * 60 * 1000 = 120000 ms.
     */
    public int timeoutMs = 2 * 60 * 1000;
    public boolean canceled = false;
    public boolean timedOut = false;
    public String requestId = UUID.randomUUID().toString();

    public Data getData() {
        return data;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    /**
     * A RetryResult or a null result reaches the else branch, so the original input data is
     * returned.
     */
    public Data getResultData() {
        if (result instanceof TaskResult.SuccessResult) {
            return ((TaskResult.SuccessResult) result).getOutputData();
        } else if (result instanceof TaskResult.FailureResult) {
            return ((TaskResult.FailureResult) result).getOutputData();
        } else {
            return this.data;
        }
    }

    public TaskResult getResult() {
        return result;
    }

    public ResultCallback getCallback() {
        return callback;
    }

    public String getRequestId() {
        return requestId;
    }

    public boolean getCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setTimedOut(boolean timedOut) {
        this.timedOut = timedOut;
    }

    public void setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public void process(TaskResult result, Interceptor2.Chain chain) {
        // The result is stored before the time-out check, so getResultData reflects it even when
        // no callback fires.
        this.result = result;
        boolean isNewThread;
        // A timed-out request, or one with no callback, returns before proceed is called, so the
        // chain does not advance.
        if (timedOut || callback == null) {
            Logger2.log("TaskRequest", "request is time out,tid:" + requestId);
            return;
        }
        // 100: success, 101: failure, 102/103: continue the chain on a new or the current thread
        switch (chain.proceed()) {
            case 100:
                callback.onSuccess(result.getOutputData());
                break;
            case 101:
                callback.onFailure(result.getOutputData());
                break;
            case 102:
                isNewThread = true;
                chain.finish(isNewThread);
                break;
            case 103:
                isNewThread = false;
                chain.finish(isNewThread);
                break;
            // Any other direction reports a newly built failure's output, not the stored result's
            // data.
            default:
                callback.onFailure(TaskResult.failure().getOutputData());
        }
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }
}
