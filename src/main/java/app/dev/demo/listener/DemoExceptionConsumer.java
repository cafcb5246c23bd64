/*
 * Receives errors through the messaging exception consumer hook and writes the error code and
 * message to the error log; nothing else is done with them.
 */
package app.dev.demo.listener;

import com.drarezo.dev.uikit.activity.IMDemoActivity;
import com.drarezo.im.api.exception.ImExceptionConsumer;
import com.drarezo.log.MLog;

public class DemoExceptionConsumer extends ImExceptionConsumer {
    public final IMDemoActivity activity;

    public DemoExceptionConsumer(IMDemoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(String errorCode, String errorMsg) {
        MLog.e("ErrorCode: " + errorCode + " errorMsg：" + errorMsg);
    }
}
