/*
 * Lets the user edit a favourited chat message's text before forwarding it. start() puts the
 * IMMessage in the launching intent, and onCreate reads it back into the editor. The transfer
 * button writes the edited text into the message and forwards it through ChatMessageHelper.
 * Leaving by cancel or back asks for confirmation first, and a RESULT_OK result returns to
 * MyFavoritesActivity.
 */
package com.drarezo.me.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.im.api.model.IMMessage;
import com.drarezo.session.chat.ChatMessageHelper;
import com.branoro.activity.McBaseActivity;
import com.branoro.map.sdk.util.SystemUtil;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class FavouriteEditTransferActivity extends McBaseActivity {

    @BindView(com.exmidea.R.id.content)
    public EditText content;
    /**
     * Read from the intent in onCreate. The transfer button changes its body in place before
     * forwarding.
     */
    public IMMessage message;


    /**
     * The message travels as a Serializable extra under "favEntity", the key onCreate reads, so
     * the two must stay the same.
     */
    public static void start(Activity activity, IMMessage message) {
        Intent intent = new Intent(activity, FavouriteEditTransferActivity.class);
        intent.putExtra("favEntity", message);
        activity.startActivity(intent);
    }

    /**
     * On RESULT_OK, CLEAR_TOP with SINGLE_TOP brings an existing MyFavoritesActivity in the task
     * forward and finishes the activities above it, this one included, instead of stacking a new
     * copy. Other result codes leave this screen open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            Intent i = new Intent(this, MyFavoritesActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(savedInstanceState);
        setContentView(com.branoro.connect.R.layout.activity_favourite_edit_transfer);
        ButterKnife.bind(this);
        // Assumes the activity was opened through start(), which supplies this extra.
        message = (IMMessage) getIntent().getSerializableExtra("favEntity");
        content.setText(null);
        content.append(message.getBody());
        // Both toolbar buttons come from layout_edit_transfer, which getCustomActionBarLayout
        // supplies, so these lookups depend on that layout. Each button hides the keyboard before
        // it leaves or forwards.
        getToolbar().findViewById(com.exmidea.R.id.action_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                SystemUtil.hideSoftInput(FavouriteEditTransferActivity.this);
                // This goes through the overridden onBackPressed, so cancel shows the same
                // confirmation as the back key.
                onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        getToolbar().findViewById(com.branoro.connect.R.id.action_transfer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                SystemUtil.hideSoftInput(FavouriteEditTransferActivity.this);
                // The edited text overwrites the body of the message object itself, not a copy.
                message.setBody(content.getText().toString());
                ChatMessageHelper.forwardMessageChecked(FavouriteEditTransferActivity.this, message, true);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Returns false because the custom action bar layout supplies its own cancel button.
     */
    @Override
    public boolean hasBackButton() {
        return false;
    }

    @Override
    public int getCustomActionBarLayout() {
        return com.branoro.connect.R.layout.layout_edit_transfer;
    }

    /**
     * Back never leaves directly: only the positive button calls the superclass's onBackPressed.
     * The negative button has no listener, so it just closes the dialog.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setTitle(android.R.string.dialog_alert_title)
                .setMessage(com.branoro.connect.R.string.mc_cancel_edit_tips)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FavouriteEditTransferActivity.super.onBackPressed();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this);
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this);
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSAppInstrumentation.activityStartBeginIns(this);
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSAppInstrumentation.activityStop(this);
        super.onStop();
    }
}
