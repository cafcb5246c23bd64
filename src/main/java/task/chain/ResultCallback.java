/*
 * Receives a task request's output data when it fails or succeeds.
 */
package task.chain;

import com.huawei.location.lite.common.chain.Data;

public interface ResultCallback {
    void onFailure(Data data);

    void onSuccess(Data data);
}
