/*
 * Binds the views of LoginActivityBak's login layout to that activity's fields and later releases
 * them. The constructor looks up each view by resource id under a root view and stores it in the
 * matching field. The root is the activity's decor view when none is given. unbind() then clears
 * those fields and detaches the binding from the activity. Calls must come in that order, and
 * unbind() only once: a second call throws.
 */
package com.drarezo.start.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.branoro.connect.R;

import util.view.ViewUtils;

public class LoginActivityBak_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind(); null marks a binding that was already cleared.
   */
  public LoginActivityBak target;

  @UiThread
  public LoginActivityBak_ViewBinding(LoginActivityBak target) {
    // Uses the window's decor view as root, so any id in the activity's whole view tree can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivityBak_ViewBinding(LoginActivityBak target, View source) {
    this.target = target;

    target.login_username_et = ViewUtils.findViewAsType(source, R.id.login_username_et, "field 'login_username_et'", EditText.class);
    target.login_password_et = ViewUtils.findViewAsType(source, R.id.login_password_et, "field 'login_password_et'", EditText.class);
    target.login = ViewUtils.findViewAsType(source, R.id.login, "field 'login'", Button.class);
    target.login_can_not = ViewUtils.findViewAsType(source, R.id.login_can_not, "field 'login_can_not'", TextView.class);
    target.login_forget_password = ViewUtils.findViewAsType(source, R.id.login_forget_password, "field 'login_forget_password'", TextView.class);
    target.tv_gesture_tips = ViewUtils.findViewAsType(source, R.id.tv_gesture_tips, "field 'tv_gesture_tips'", TextView.class);
    target.login_user_clear = ViewUtils.findViewAsType(source, R.id.login_user_clear, "field 'login_user_clear'", ImageButton.class);
    target.login_pwd_clear = ViewUtils.findViewAsType(source, R.id.login_pwd_clear, "field 'login_pwd_clear'", ImageButton.class);
    target.login_pwd_show = ViewUtils.findViewAsType(source, R.id.login_pwd_show, "field 'login_pwd_show'", ImageButton.class);
    target.login_scrollview = ViewUtils.findViewAsType(source, R.id.login_scrollview, "field 'login_scrollview'", ScrollView.class);
    // The only id here taken from a different module's R class rather than com.branoro.connect.R.
    target.code_layout = ViewUtils.findViewAsType(source, com.exmidea.R.id.code_layout, "field 'code_layout'", LinearLayout.class);
    target.login_img_code = ViewUtils.findViewAsType(source, R.id.login_img_code, "field 'login_img_code'", ImageView.class);
    target.login_code_et = ViewUtils.findViewAsType(source, R.id.login_code_et, "field 'login_code_et'", EditText.class);
    target.version = ViewUtils.findViewAsType(source, R.id.version, "field 'version'", TextView.class);
    target.login_logo = ViewUtils.findViewAsType(source, R.id.login_logo, "field 'login_logo'", ImageView.class);
    // Looked up without a class argument, unlike every other field in this binding.
    target.layout_safe_first_recognize = ViewUtils.findView(source, R.id.layout_safe_first_recognize, "field 'layout_safe_first_recognize'");
    target.login_href_left = ViewUtils.findViewAsType(source, R.id.login_href_left, "field 'login_href_left'", LinearLayout.class);
    target.login_href_center = ViewUtils.findViewAsType(source, R.id.login_href_center, "field 'login_href_center'", LinearLayout.class);
    target.login_href_right = ViewUtils.findViewAsType(source, R.id.login_href_right, "field 'login_href_right'", LinearLayout.class);
  }

  /**
   * Subclasses that override unbind must call super so these fields are still cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    LoginActivityBak target = this.target;
    // Guards against a second call: after the first, target is null and this throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so from here on this binding no longer refers to the activity.
    this.target = null;

    // Nulling each field drops the activity's references to these views, so the activity no longer
    // holds them after unbinding.
    target.login_username_et = null;
    target.login_password_et = null;
    target.login = null;
    target.login_can_not = null;
    target.login_forget_password = null;
    target.tv_gesture_tips = null;
    target.login_user_clear = null;
    target.login_pwd_clear = null;
    target.login_pwd_show = null;
    target.login_scrollview = null;
    target.code_layout = null;
    target.login_img_code = null;
    target.login_code_et = null;
    target.version = null;
    target.login_logo = null;
    target.layout_safe_first_recognize = null;
    target.login_href_left = null;
    target.login_href_center = null;
    target.login_href_right = null;
  }
}
