package com.drarezo.me.activity;

import android.os.Bundle;
import android.widget.EditText;

import com.branoro.activity.McBaseActivity;
import com.branoro.connect.R;
import com.drarezo.me.events.SignatureEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Edits the signature (status text) of the me page: opened with the current one in extra "state";
 * saving posts a SignatureEvent, which V5MeActivity shows.
 */
public class MyStateActivity extends McBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_state);
        EditText edit = findViewById(R.id.my_state_edit);
        String state = getIntent().getStringExtra("state");
        if (state != null) {
            edit.setText(state);
            edit.setSelection(state.length());
        }
        findViewById(R.id.my_state_save).setOnClickListener(v -> {
            EventBus.getDefault().post(new SignatureEvent(edit.getText().toString().trim()));
            finish();
        });
    }

    @Override
    public int getActionBarTitle() {
        return R.string.p_me_my_state;
    }
}
