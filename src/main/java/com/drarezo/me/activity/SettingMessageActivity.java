/*
 * Shows the message notification settings screen: six option rows whose checked states are seeded
 * from SettingBean's cached client settings and written back through SettingBean when the user
 * toggles one. The notice toggle controls which other rows are visible, through enableResetView
 * and setNotificationSettingVisible. On Android O and later, the voice and vibration rows are
 * replaced by a row that opens the system settings for the message notification channel. onCreate
 * binds the views, seeds every state, and only then registers the change listener.
 */
package com.drarezo.me.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.im.api.model.CacheInfo;
import com.drarezo.notification.V5NotificationHelper;
import com.drarezo.widget.SettingOptionView;
import com.branoro.activity.McBaseActivity;
import com.branoro.bean.SettingBean;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import io.reactivex.Observable;

@NBSInstrumented
public class SettingMessageActivity extends McBaseActivity implements CompoundButton.OnCheckedChangeListener {

    @BindView(com.branoro.connect.R.id.message_notice_option)
    public SettingOptionView messageNoticeOption;

    @BindView(com.branoro.connect.R.id.message_show_option)
    public SettingOptionView messageShowOption;

    @BindView(com.branoro.connect.R.id.message_harass_option)
    public SettingOptionView messageHarassOption;

    @BindView(com.branoro.connect.R.id.message_voice_option)
    public SettingOptionView messageVoiceOption;

    @BindView(com.branoro.connect.R.id.message_vibration_option)
    public SettingOptionView messageVibrationOption;
    @BindView(com.branoro.connect.R.id.message_sys_option)
    public SettingOptionView messageSysOption;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(savedInstanceState);
        setContentView(com.branoro.connect.R.layout.activity_setting_message);
        ButterKnife.bind(this);
        // With no cached client info, the show-content and mute rows default to checked. A null
        // push_plain value counts as unchecked.
        CacheInfo cacheInfo = SettingBean.getInstance().getClientCache();
        if (cacheInfo != null) {
            messageShowOption.setChecked(cacheInfo.getPush_plain() != null && cacheInfo.getPush_plain());
            messageHarassOption.setChecked(cacheInfo.isSetMuteStartEndTime());
        } else {
            messageShowOption.setChecked(true);
            messageHarassOption.setChecked(true);
        }

        // Voice, vibration and notice states come from SettingBean helpers whether or not
        // cacheInfo was null.
        messageVoiceOption.setChecked(SettingBean.getInstance().isMessageVoiceEnableByCacheInfo());
        messageVibrationOption.setChecked(SettingBean.getInstance().isMessageVibrateEnableByCacheInfo());

        boolean isMessageNotifyOn = SettingBean.getInstance().isNotifyMessageEnableByCacheInfo();
        messageNoticeOption.setChecked(isMessageNotifyOn);

        // Listeners are attached only after every row has its initial state, so the setChecked
        // calls above run before this activity is a listener and never reach onCheckedChanged. The
        // system row gets a click listener below instead of a toggle listener.
        messageNoticeOption.setOnCheckedChangeListener(this);
        messageShowOption.setOnCheckedChangeListener(this);
        messageHarassOption.setOnCheckedChangeListener(this);
        messageVoiceOption.setOnCheckedChangeListener(this);
        messageVibrationOption.setOnCheckedChangeListener(this);

        // Applies row visibility for the starting notice state; for example, notice off leaves
        // only the notice toggle visible.
        enableResetView(isMessageNotifyOn);

        // This row is visible only on Android O and later, where sound and vibration are set per
        // notification channel, so it opens the system page for the message channel.
        messageSysOption.setOnClickListener(v -> {
            NBSActionInstrumentation.onClickEventEnter(v);
            V5NotificationHelper helper = V5NotificationHelper.Companion.getInstance(getContext());
            String channelId = V5NotificationHelper.Companion.getMsgChannelId(getContext());
            helper.openChannelSetting(channelId);
            NBSActionInstrumentation.onClickEventExit();
        });
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public int getActionBarTitle() {
        return com.branoro.connect.R.string.setting_new_msg;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The callback comes from the compound button inside a SettingOptionView, so the row is
        // identified by its parent's id, which is the id bound on the field. The cast assumes that
        // parent is a View.
        View parent = (View) buttonView.getParent();
        switch (parent.getId()) {
            case com.branoro.connect.R.id.message_notice_option:
                // Turning notices off also hides the dependent rows at once.
                SettingBean.getInstance().setMessageNotify(isChecked);
                enableResetView(isChecked);
                break;
            case com.branoro.connect.R.id.message_show_option:
                // There is no subscribeOn, so the write runs synchronously on the thread that
                // calls subscribe. bindToLifecycle ties the subscription to the activity
                // lifecycle.
                Observable.fromCallable(() ->{
                    SettingBean.getInstance().setMessagePlain(isChecked);
                    return true;
                }).compose(bindToLifecycle())
                        .subscribe();
                break;
            case com.branoro.connect.R.id.message_harass_option:
                // When checked, this calls the no-argument setMuteTime; when unchecked, it passes
                // zero for both arguments.
                Observable.fromCallable(() ->{
                    if (isChecked) {
                        SettingBean.getInstance().setMuteTime();
                    } else {
                        SettingBean.getInstance().setMuteTime(0, 0);
                    }
                    return true;
                }).compose(bindToLifecycle())
                        .subscribe();
                break;
            case com.branoro.connect.R.id.message_voice_option:
                SettingBean.getInstance().setMessageVoice(isChecked);
                break;
            case com.branoro.connect.R.id.message_vibration_option:
                SettingBean.getInstance().setMessageVibrate(isChecked);
                break;

        }
    }

    /**
     * Shows or hides the show-content and mute rows to match the notice toggle, then hands the
     * sound-related rows to setNotificationSettingVisible.
     */
    private void enableResetView(boolean isChecked) {
        if (isChecked) {
            messageShowOption.setVisibility(View.VISIBLE);
            messageHarassOption.setVisibility(View.VISIBLE);
        } else {
            messageShowOption.setVisibility(View.GONE);
            messageHarassOption.setVisibility(View.GONE);
        }
        setNotificationSettingVisible(isChecked);
    }

    /**
     * When visible, exactly one variant of the sound controls is shown. With SDK_INT 30 the system
     * row shows and voice and vibration are gone. With SDK_INT 24 it is the reverse. When not
     * visible, all three are gone.
     */
    private void setNotificationSettingVisible(boolean visible){
        if (visible) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                messageSysOption.setVisibility(View.VISIBLE);
                messageVoiceOption.setVisibility(View.GONE);
                messageVibrationOption.setVisibility(View.GONE);
            } else {
                messageSysOption.setVisibility(View.GONE);
                messageVoiceOption.setVisibility(View.VISIBLE);
                messageVibrationOption.setVisibility(View.VISIBLE);
            }
        } else {
            messageSysOption.setVisibility(View.GONE);
            messageVoiceOption.setVisibility(View.GONE);
            messageVibrationOption.setVisibility(View.GONE);
        }
    }

    /**
     * These overrides only wrap the base behaviour with NBS instrumentation calls and add no
     * logic.
     */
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
