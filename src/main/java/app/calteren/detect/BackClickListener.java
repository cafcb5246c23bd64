/*
 * Handles a click by calling the activity's onBackPressed, so the view acts like the system back
 * key. The call sits between click enter and exit instrumentation hooks.
 */
package app.calteren.detect;

import android.view.View;

import com.pelnerex.ai.finance.solrevan.SolreVanActivity;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public final class BackClickListener
        implements View.OnClickListener {
    public final SolreVanActivity activity;
    
    public BackClickListener(SolreVanActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        this.activity.onBackPressed();
        NBSActionInstrumentation.onClickEventExit();
    }
}
