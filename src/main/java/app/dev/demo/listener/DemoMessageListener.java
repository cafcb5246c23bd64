/*
 * Passes each message result string straight to the demo activity given at construction, which
 * shows it in a result dialog.
 */
package app.dev.demo.listener;

import com.drarezo.dev.uikit.activity.IMDemoActivity;
import com.drarezo.im.api.listener.ExMessageListener;

public final class DemoMessageListener implements ExMessageListener {
    public final IMDemoActivity activity;

    public DemoMessageListener(IMDemoActivity activity) {
        this.activity = activity;
    }

    @Override public final void onResult(String result) {
        activity.showResultDialog(result);
    }

}
