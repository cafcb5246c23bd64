package com.drarezo.me.activity;

import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.branoro.activity.McBaseActivity;
import com.branoro.connect.R;
import com.drarezo.http.rx.McObserver;
import com.drarezo.me.events.SignatureEvent;
import com.drarezo.muc.api.MucSdk;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Edits the signature (status text) of the me page: opened with the current one in extra "state";
 * saving sends it to the server (MucSdk.updateSignature) and, once saved, posts a SignatureEvent,
 * which V5MeActivity shows; a failure shows the error toast and keeps the screen.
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
            String signature = edit.getText().toString().trim();
            MucSdk.getInstance().updateSignature(signature)
                    .subscribeOn(Schedulers.io())
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new McObserver<Boolean>(this) {
                        @Override
                        public boolean showToast(@NonNull Throwable e) {
                            return true;
                        }

                        @Override
                        public void onSuccess(@NonNull Boolean saved) throws Exception {
                            if (!saved) {
                                throw new Exception(getString(R.string.p_me_my_state_save_failed));
                            }
                            EventBus.getDefault().post(new SignatureEvent(signature));
                            finish();
                        }

                        @Override
                        public void onFailed(@NonNull Throwable e) {
                        }
                    });
        });
    }

    @Override
    public int getActionBarTitle() {
        return R.string.p_me_my_state;
    }
}
