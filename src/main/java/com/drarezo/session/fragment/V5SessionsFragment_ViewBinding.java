/*
 * Looks up six title-area views of V5SessionsFragment by id and assigns them to its fields. unbind
 * sets them back to null, and a second unbind throws IllegalStateException.
 */
package com.drarezo.session.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.branoro.connect.R;

import binding.util.ViewUtils2;

public final class V5SessionsFragment_ViewBinding implements Unbinder {
  public V5SessionsFragment target;


  @UiThread
  public V5SessionsFragment_ViewBinding(V5SessionsFragment target, View source) {
    this.target = target;

    target.titleTV = ViewUtils2.findViewAsType(source, R.id.tv_msg_only, "field 'titleTV'", TextView.class);
    // titleLayout and the other untyped lookups use findView, with no class check. titleLayout's
    // id comes from a different R class than the rest.
    target.titleLayout = ViewUtils2.findView(source, com.exmidea.R.id.title_layout, "field 'titleLayout'");
    target.addBtn = ViewUtils2.findViewAsType(source, R.id.btn_add, "field 'addBtn'", ImageButton.class);
    target.triangleBtn = ViewUtils2.findView(source, R.id.btn_triangle, "field 'triangleBtn'");
    target.sessionTitleLayout =  ViewUtils2.findView(source, R.id.session_title_layout, "field 'sessionTitleLayout'");
    target.imStateTV= ViewUtils2.findViewAsType(source, R.id.im_state_tv, "field 'imStateTV'", TextView.class);

  }

  @Override
  public void unbind() {
    V5SessionsFragment target = this.target;
    // target is set to null before the fields are cleared, so a repeated unbind is caught by this
    // check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTV = null;
    target.titleLayout = null;
    target.addBtn = null;
    target.triangleBtn = null;
    target.sessionTitleLayout = null;
    target.imStateTV = null;
  }
}
