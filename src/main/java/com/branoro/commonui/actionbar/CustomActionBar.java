/*
 * Click listener whose onClick only brackets the event with the NBS instrumentation enter and exit
 * calls, doing nothing in between.
 */
package com.branoro.commonui.actionbar;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 自定义actionbar
 */
@NBSInstrumented
public class CustomActionBar implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        NBSActionInstrumentation.onClickEventExit();
    }
}
