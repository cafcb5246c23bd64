/*
 * Looks up the six option rows of SettingMessageActivity by id and assigns them to the activity's
 * public fields, then clears them again on unbind. unbind nulls target before clearing the fields,
 * so a second call on the same instance throws IllegalStateException.
 */
package com.drarezo.me.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarezo.widget.SettingOptionView;
import com.branoro.connect.R;

public class SettingMessageActivity_ViewBinding implements Unbinder {
  public SettingMessageActivity target;

  @UiThread
  public SettingMessageActivity_ViewBinding(SettingMessageActivity target) {
    // Without an explicit root, views are searched from the window's decor view, so the layout
    // must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingMessageActivity_ViewBinding(SettingMessageActivity target, View source) {
    this.target = target;

    // Each lookup is required. The description string names the field for the error raised when
    // the id is absent or the view is not a SettingOptionView.
    target.messageNoticeOption = Utils.findRequiredViewAsType(source, R.id.message_notice_option, "field 'messageNoticeOption'", SettingOptionView.class);
    target.messageShowOption = Utils.findRequiredViewAsType(source, R.id.message_show_option, "field 'messageShowOption'", SettingOptionView.class);
    target.messageHarassOption = Utils.findRequiredViewAsType(source, R.id.message_harass_option, "field 'messageHarassOption'", SettingOptionView.class);
    target.messageVoiceOption = Utils.findRequiredViewAsType(source, R.id.message_voice_option, "field 'messageVoiceOption'", SettingOptionView.class);
    target.messageVibrationOption = Utils.findRequiredViewAsType(source, R.id.message_vibration_option, "field 'messageVibrationOption'", SettingOptionView.class);
    target.messageSysOption = Utils.findRequiredViewAsType(source, R.id.message_sys_option, "field 'messageSysOption'", SettingOptionView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingMessageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.messageNoticeOption = null;
    target.messageShowOption = null;
    target.messageHarassOption = null;
    target.messageVoiceOption = null;
    target.messageVibrationOption = null;
    target.messageSysOption = null;
  }
}
