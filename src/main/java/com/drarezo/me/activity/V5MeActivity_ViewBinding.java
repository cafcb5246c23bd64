/*
 * Connects the views of a user profile screen to its activity: the constructors look up each view
 * by resource ID, store it on the activity, and attach click handlers that call the activity's
 * `clickHead`, `clickState` and `clickQrcode` methods. Each click is bracketed by NBS
 * instrumentation enter/exit calls. `unbind` undoes all of this and may run only once per binding,
 * since a second call throws.
 */
package com.drarezo.me.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branoro.connect.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class V5MeActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound. It is set to null by `unbind`, and a later `unbind` call checks for that
   * null to detect repeated unbinding.
   */
  public V5MeActivity target;

  /**
   * The three clickable views are kept here only so that `unbind` can remove their listeners.
   */
  public View headView;

  public View stateView;

  public View qrcodeView;

  /**
   * Looks views up from the window's decor view, so the activity's layout must already be set;
   * otherwise the required lookups below throw.
   */
  @UiThread
  public V5MeActivity_ViewBinding(V5MeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each `findRequiredView*` call throws when the ID is missing from `source`, and its quoted
   * description names the field or method in that error. The `AsType` variant also casts the view
   * to the given class.
   */
  @UiThread
  public V5MeActivity_ViewBinding(V5MeActivity target, View source) {
    this.target = target;

    View view;
    target.nameTV = Utils.findRequiredViewAsType(source, R.id.my_info_name, "field 'nameTV'", AppCompatTextView.class);
    target.headIV = Utils.findRequiredViewAsType(source, R.id.my_info_head, "field 'headIV'", AppCompatImageView.class);
    target.stateTV = Utils.findRequiredViewAsType(source, R.id.my_info_state, "field 'stateTV'", AppCompatTextView.class);
    target.sexTV = Utils.findRequiredViewAsType(source, R.id.my_info_sex, "field 'sexTV'", AppCompatTextView.class);
    target.phoneTV = Utils.findRequiredViewAsType(source, R.id.my_info_phone, "field 'phoneTV'", AppCompatTextView.class);
    target.mailTV = Utils.findRequiredViewAsType(source, R.id.my_info_mail, "field 'mailTV'", AppCompatTextView.class);
    target.employeeTV = Utils.findRequiredViewAsType(source, R.id.my_info_employee, "field 'employeeTV'", AppCompatTextView.class);
    target.accountTV = Utils.findRequiredViewAsType(source, R.id.my_info_account, "field 'accountTV'", AppCompatTextView.class);
    target.empStatusTV = Utils.findRequiredViewAsType(source, R.id.my_info_emp_status, "field 'empStatusTV'", AppCompatTextView.class);
    target.positionList = Utils.findRequiredViewAsType(source, R.id.position_list, "field 'positionList'", RecyclerView.class);
    target.telLayout = Utils.findRequiredView(source, R.id.tel_layout, "field 'telLayout'");
    target.clAccountLayout = Utils.findRequiredView(source, R.id.clAccountLayout, "field 'clAccountLayout'");
    // The header ID comes from a different R class than the other IDs, so that layout must contain
    // a view with this ID.
    view = Utils.findRequiredView(source, com.branoro.wrap.R.id.header, "method 'clickHead'");
    headView = view;
    // The debouncing listener drops a click that arrives while an earlier one is still being
    // handled, so `clickHead` does not run twice for a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        NBSActionInstrumentation.onClickEventEnter(p0);
        target.clickHead(p0);
        NBSActionInstrumentation.onClickEventExit();
      }
    });
    view = Utils.findRequiredView(source, R.id.state, "method 'clickState'");
    stateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        NBSActionInstrumentation.onClickEventEnter(p0);
        target.clickState(p0);
        NBSActionInstrumentation.onClickEventExit();
      }
    });
    view = Utils.findRequiredView(source, R.id.qrcode, "method 'clickQrcode'");
    qrcodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        NBSActionInstrumentation.onClickEventEnter(p0);
        target.clickQrcode(p0);
        NBSActionInstrumentation.onClickEventExit();
      }
    });
  }

  /**
   * Clears the reference to the activity first, so a second call hits the null check and throws.
   */
  @Override
  @CallSuper
  public void unbind() {
    V5MeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameTV = null;
    target.headIV = null;
    target.stateTV = null;
    target.sexTV = null;
    target.phoneTV = null;
    target.mailTV = null;
    target.employeeTV = null;
    target.accountTV = null;
    target.empStatusTV = null;
    target.positionList = null;
    target.telLayout = null;
    target.clAccountLayout = null;

    // Listeners are removed before the view references are dropped, so the views no longer hold
    // handlers that call back into the activity.
    headView.setOnClickListener(null);
    headView = null;
    stateView.setOnClickListener(null);
    stateView = null;
    qrcodeView.setOnClickListener(null);
    qrcodeView = null;
  }
}
