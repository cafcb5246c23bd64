/*
 * Opens a developer-mode dialog after ten clicks on a view, each no more than two seconds after
 * the one before. The click listener counts down remainingClicks, remembers lastClickTime and
 * reuses one toast to show the count. A slower click or a finished sequence resets both fields to
 * their starting values.
 */
package app.dev.demo.trigger;

import android.view.View;
import android.widget.Toast;

import com.drarezo.base.BaseActivity;
import com.drarezo.dev.DeveloperBean;
import com.branoro.fragment.McDialogFragment;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class DeveloperModeTrigger {

    public int remainingClicks = 10;

    public long lastClickTime;

    public Toast toast;

    public static DeveloperModeTrigger create() {
        return new DeveloperModeTrigger();
    }

    public void setupTrigger(final BaseActivity activity, final View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                remainingClicks--;
                long currTime = System.currentTimeMillis();
                // The first click of a run only records its time; it is still counted, leaving
                // nine.
                if (lastClickTime == 0) {
                    lastClickTime = currTime;
                } else if (currTime - lastClickTime <= 2000) {
                    lastClickTime = currTime;

                    // Toasts appear for counts 4 to 1, that is after the sixth through ninth quick
                    // clicks; the previous toast is cancelled so they don't pile up.
                    if (remainingClicks < 5 && remainingClicks > 0) {
                        if (null != toast) {
                            toast.cancel();
                        }
                        toast = Toast.makeText(activity, String.format("还有%d次进入开发者模式", remainingClicks), Toast.LENGTH_SHORT);
                        toast.show();
                    }

                    // The tenth quick click resets the state first, so the next run starts from
                    // ten, then shows a dialog the user cannot dismiss by cancelling.
                    if (remainingClicks == 0) {
                        lastClickTime = 0;
                        remainingClicks = 10;

                        if (null != toast) {
                            toast.cancel();
                        }

                        McDialogFragment dialog = McDialogFragment.newInstance(
                                DeveloperBean.createDeveloperModeDialog(activity)
                        );
                        dialog.setCancelable(false);
                        dialog.show(activity.getSupportFragmentManager());
                    }
                } else {
                    // clicks too far apart start the countdown over
                    lastClickTime = 0;
                    remainingClicks = 10;
                }
                NBSActionInstrumentation.onClickEventExit();
            }

        });
    }
}
