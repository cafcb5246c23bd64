package com.pelnerex.ai.finance.solrevan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnerex.ai.finance.solrevan.model.FaceLivingRequestModel;
import com.pelnerex.ai.finance.solrevan.model.SolreVanResponse;

import app.calteren.detect.ActionSequenceGenerator;
import app.calteren.detect.SolreVanLauncher;

/**
 * Entry of the action liveness check: starts SolreVanActivity with a random action sequence and
 * hands the result that the screen broadcasts back to the caller.
 */
public final class SolreVanDetection {
    public static final String ACTION_RESULT = "com.pelnerex.ai.finance.solrevan.Detection";
    /** Version of the check, the one its model files carry (live/action/Utils). */
    public static final String sdkVersion = "2.0.0.0";

    private SolreVanDetection() {
    }

    public interface CallBack {
        void onResponse(@NonNull SolreVanResponse solreVanResponse);
    }

    public static void start(Context context, FaceLivingRequestModel requestModel, CallBack callBack) {
        final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        manager.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                manager.unregisterReceiver(this);
                callBack.onResponse((SolreVanResponse) intent.getSerializableExtra("extra_key_result"));
            }
        }, new IntentFilter(ACTION_RESULT));
        SolreVanLauncher.instance.startLiving(context, ActionSequenceGenerator.instance.generateActionSequence(),
                requestModel, null);
    }
}
