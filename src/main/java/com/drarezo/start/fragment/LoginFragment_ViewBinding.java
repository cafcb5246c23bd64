/*
 * Connects a LoginFragment to the views of its inflated layout and later releases them. The
 * constructor fills fifteen fields of the target from the source view. Each field is looked up by
 * resource id, and most also by an expected view class. unbind clears the same fields. The calls
 * must come in order: the constructor once, then unbind at most once.
 */
package com.drarezo.start.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputEditText;
import com.branoro.connect.R;

import binding.util.ViewUtils2;

public class LoginFragment_ViewBinding implements Unbinder {
  /**
   * Kept so unbind can reach the fragment. Setting it to null is what marks the binding as already
   * released.
   */
  public LoginFragment target;

  @UiThread
  public LoginFragment_ViewBinding(LoginFragment target, View source) {
    this.target = target;

    // Each lookup gets the resource id, a description string naming the target field, and the
    // class the field is declared as.
    target.logoLayout = ViewUtils2.findRequiredViewAsType(source, R.id.p_start_login_logo_layout, "field 'logoLayout'", RelativeLayout.class);
    target.versionTV = ViewUtils2.findRequiredViewAsType(source, R.id.login_version, "field 'versionTV'", TextView.class);
    target.languageTV = ViewUtils2.findRequiredViewAsType(source, R.id.login_language, "field 'languageTV'", TextView.class);
    // languageLayout and lvNetworkDiagnosis use the untyped lookup with no class argument, so they
    // are filled as plain View objects.
    target.languageLayout = ViewUtils2.findRequiredView(source, R.id.layout_language, "field 'languageLayout'");
    target.loginHrefLeft = ViewUtils2.findRequiredViewAsType(source, R.id.login_href_left, "field 'loginHrefLeft'", LinearLayout.class);
    target.loginHrefCenter = ViewUtils2.findRequiredViewAsType(source, R.id.login_href_center, "field 'loginHrefCenter'", LinearLayout.class);
    target.loginHrefRight = ViewUtils2.findRequiredViewAsType(source, R.id.login_href_right, "field 'loginHrefRight'", LinearLayout.class);
    target.usernameET = ViewUtils2.findRequiredViewAsType(source, R.id.login_username_et, "field 'usernameET'", TextInputEditText.class);
    target.passwordET = ViewUtils2.findRequiredViewAsType(source, R.id.login_password_et, "field 'passwordET'", TextInputEditText.class);
    target.loginBtn = ViewUtils2.findRequiredViewAsType(source, R.id.login, "field 'loginBtn'", Button.class);
    target.inputLayout = ViewUtils2.findRequiredViewAsType(source, R.id.login_input_layout, "field 'inputLayout'", LinearLayout.class);
    target.userClearBtn = ViewUtils2.findRequiredViewAsType(source, R.id.login_user_clear, "field 'userClearBtn'", ImageButton.class);
    target.pwdClearBtn = ViewUtils2.findRequiredViewAsType(source, R.id.login_pwd_clear, "field 'pwdClearBtn'", ImageButton.class);
    target.pwdShowBtn = ViewUtils2.findRequiredViewAsType(source, R.id.login_pwd_show, "field 'pwdShowBtn'", ImageButton.class);
    target.lvNetworkDiagnosis = ViewUtils2.findRequiredView(source, R.id.lv_network_diagnosis, "field 'lvNetworkDiagnosis'");
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginFragment target = this.target;
    // A second unbind finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so the binding drops its own reference, while the local copy is
    // still used below to reach the fragment.
    this.target = null;

    // Every view field set in the constructor is nulled here, so the fragment holds no references
    // to those views once unbound.
    target.logoLayout = null;
    target.versionTV = null;
    target.languageTV = null;
    target.languageLayout = null;
    target.loginHrefLeft = null;
    target.loginHrefCenter = null;
    target.loginHrefRight = null;
    target.usernameET = null;
    target.passwordET = null;
    target.loginBtn = null;
    target.inputLayout = null;
    target.userClearBtn = null;
    target.pwdClearBtn = null;
    target.pwdShowBtn = null;
    target.lvNetworkDiagnosis = null;
  }
}
