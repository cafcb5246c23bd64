/*
 * Connects GroupSettingActivity to its layout. It looks up required views by id, assigns them to
 * the activity's fields and attaches click handlers that forward to the activity's click methods.
 * Every view that gets a handler is also kept in this binding's own fields so that unbind can
 * detach the listener. Each handler wraps the activity call in instrumentation enter and exit
 * hooks. unbind clears the activity fields and the kept listener views, and it may run only once.
 */
package com.drarezo.session.setting;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.google.android.material.appbar.AppBarLayout;
import com.drarezo.widget.SettingOptionView;
import com.branoro.connect.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import butterknife.internal.DebouncingOnClickListener;
import binding.util.ViewUtils2;

public class GroupSettingActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. unbind sets it to null and checks it to detect a second call.
   */
  public GroupSettingActivity target;

  /**
   * These clickable views are kept only so unbind can remove their listeners. From brcodeView on,
   * they have no matching field on the activity.
   */
  public View managerLayoutView;

  public View editLayoutView;

  public View muteOptionView;

  public View brcodeView;

  public View bulletinView;

  public View cocoView;

  public View groupFileView;

  public View groupImageView;

  public View groupMemberView;

  public View historyView;

  public View clearView;

  @UiThread
  public GroupSettingActivity_ViewBinding(GroupSettingActivity target) {
    // Without an explicit source the window's decor view is searched, so the activity's layout
    // must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GroupSettingActivity_ViewBinding(final GroupSettingActivity target, View source) {
    this.target = target;

    // view is reused for every clickable lookup. Each result is saved to its own field before the
    // next lookup overwrites view.
    View view;
    // findRequiredViewAsType fails when the id is missing or the view has another type. The quoted
    // text names the field in that failure.
    target.groupNameTV = ViewUtils2.findRequiredViewAsType(source, R.id.group_setting_name, "field 'groupNameTV'", AppCompatTextView.class);
    target.groupIdTV = ViewUtils2.findRequiredViewAsType(source, R.id.group_setting_id, "field 'groupIdTV'", AppCompatTextView.class);
    target.iconIV = ViewUtils2.findRequiredViewAsType(source, R.id.group_setting_icon, "field 'iconIV'", AppCompatImageView.class);
    target.appBarLayout = ViewUtils2.findRequiredViewAsType(source, com.branoro.out.css.R.id.app_bar_layout, "field 'appBarLayout'", AppBarLayout.class);
    target.groupHeadLayout = ViewUtils2.findRequiredViewAsType(source, R.id.group_setting_head_layout, "field 'groupHeadLayout'", LinearLayout.class);
    target.toolbarTitle = ViewUtils2.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", AppCompatTextView.class);
    target.button = ViewUtils2.findRequiredViewAsType(source, com.branoro.out.css.R.id.button, "field 'button'", Button.class);
    // The view is found first as a plain View so the same instance can hold the click handler.
    // castView then checks that it is a RelativeLayout before the field is set.
    view = ViewUtils2.findRequiredView(source, R.id.group_setting_manager_layout, "field 'managerLayout' and method 'clickGroupManage'");
    target.managerLayout = ViewUtils2.castView(view, R.id.group_setting_manager_layout, "field 'managerLayout'", RelativeLayout.class);
    managerLayoutView = view;
    // DebouncingOnClickListener filters rapid repeat taps, so one fast double tap opens the group
    // manage screen only once. The same applies to each listener below.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        target.clickGroupManage(v);
        NBSActionInstrumentation.onClickEventExit();
      }
    });
    view = ViewUtils2.findRequiredView(source, R.id.group_setting_edit_layout, "field 'editLayout' and method 'clickGroupInfo'");
    target.editLayout = ViewUtils2.castView(view, R.id.group_setting_edit_layout, "field 'editLayout'", RelativeLayout.class);
    editLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        target.clickGroupInfo(v);
        NBSActionInstrumentation.onClickEventExit();
      }
    });
    // These switches, the member list and the count text only get field assignments. No listener
    // is set on them here.
    target.starSwitch = ViewUtils2.findRequiredViewAsType(source, R.id.star_switch, "field 'starSwitch'", SettingOptionView.class);
    target.stickySwitch = ViewUtils2.findRequiredViewAsType(source, R.id.sticky_switch, "field 'stickySwitch'", SettingOptionView.class);
    target.muteSwitch = ViewUtils2.findRequiredViewAsType(source, R.id.mute_switch, "field 'muteSwitch'", SettingOptionView.class);
    target.memberRecyclerView = ViewUtils2.findRequiredViewAsType(source, com.branoro.wrap.R.id.recycle_view, "field 'memberRecyclerView'", RecyclerView.class);
    target.memberNumTV = ViewUtils2.findRequiredViewAsType(source, R.id.group_setting_member_num, "field 'memberNumTV'", AppCompatTextView.class);
    // Here the field and the handler share one view. The field is typed as SettingOptionView, and
    // a tap calls clickMessageSetting.
    view = ViewUtils2.findRequiredView(source, R.id.group_mute_layout, "field 'muteOption' and method 'clickMessageSetting'");
    target.muteOption = ViewUtils2.castView(view, R.id.group_mute_layout, "field 'muteOption'", SettingOptionView.class);
    muteOptionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        target.clickMessageSetting(v);
        NBSActionInstrumentation.onClickEventExit();
      }
    });
    // cocoTips stays a plain View because no type is checked, while cocoSetting must be a
    // TextView.
    target.cocoTips = ViewUtils2.findRequiredView(source, R.id.p_session_group_coco_tips, "field 'cocoTips'");
    target.cocoSetting = ViewUtils2.findRequiredViewAsType(source, R.id.p_session_group_coco_setting, "field 'cocoSetting'", TextView.class);
    // From here on, the clickable views are not stored on the activity. Only the handler and the
    // kept reference tie them to it.
    view = ViewUtils2.findRequiredView(source, R.id.group_setting_brcode, "method 'clickBrcode'");
    brcodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        target.clickBrcode(v);
        NBSActionInstrumentation.onClickEventExit();
      }
    });
    view = ViewUtils2.findRequiredView(source, R.id.bulletin_layout, "method 'clickBulletin'");
    bulletinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        target.clickBulletin(v);
        NBSActionInstrumentation.onClickEventExit();
      }
    });
    view = ViewUtils2.findRequiredView(source, R.id.coco_layout, "method 'clickCoco'");
    cocoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        target.clickCoco(v);
        NBSActionInstrumentation.onClickEventExit();
      }
    });
    view = ViewUtils2.findRequiredView(source, R.id.file_layout, "method 'clickGroupFile'");
    groupFileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        target.clickGroupFile(v);
        NBSActionInstrumentation.onClickEventExit();
      }
    });
    view = ViewUtils2.findRequiredView(source, R.id.image_layout, "method 'clickGroupImage'");
    groupImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        target.clickGroupImage(v);
        NBSActionInstrumentation.onClickEventExit();
      }
    });
    view = ViewUtils2.findRequiredView(source, R.id.group_member_layout, "method 'clickGroupMember'");
    groupMemberView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        target.clickGroupMember(v);
        NBSActionInstrumentation.onClickEventExit();
      }
    });
    view = ViewUtils2.findRequiredView(source, R.id.history_tv, "method 'clickHistory'");
    historyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        target.clickHistory(v);
        NBSActionInstrumentation.onClickEventExit();
      }
    });
    view = ViewUtils2.findRequiredView(source, R.id.clear_local_tv, "method 'clickClear'");
    clearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        target.clickClear(v);
        NBSActionInstrumentation.onClickEventExit();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupSettingActivity target = this.target;
    // A second unbind throws here because the first call already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Field clearing mirrors the constructor so the activity stops holding views after unbind. A
    // new binding must be added in both places.
    target.groupNameTV = null;
    target.groupIdTV = null;
    target.iconIV = null;
    target.appBarLayout = null;
    target.groupHeadLayout = null;
    target.toolbarTitle = null;
    target.button = null;
    target.managerLayout = null;
    target.editLayout = null;
    target.starSwitch = null;
    target.stickySwitch = null;
    target.muteSwitch = null;
    target.memberRecyclerView = null;
    target.memberNumTV = null;
    target.muteOption = null;
    target.cocoTips = null;
    target.cocoSetting = null;

    // Listeners are removed before the references are dropped, so the views stop calling into the
    // activity even if they outlive it.
    managerLayoutView.setOnClickListener(null);
    managerLayoutView = null;
    editLayoutView.setOnClickListener(null);
    editLayoutView = null;
    muteOptionView.setOnClickListener(null);
    muteOptionView = null;
    brcodeView.setOnClickListener(null);
    brcodeView = null;
    bulletinView.setOnClickListener(null);
    bulletinView = null;
    cocoView.setOnClickListener(null);
    cocoView = null;
    groupFileView.setOnClickListener(null);
    groupFileView = null;
    groupImageView.setOnClickListener(null);
    groupImageView = null;
    groupMemberView.setOnClickListener(null);
    groupMemberView = null;
    historyView.setOnClickListener(null);
    historyView = null;
    clearView.setOnClickListener(null);
    clearView = null;
  }
}
