/*
 * Fills OpenTeamWorkActivity.okButton in the constructor from the ok_btn id and a source view,
 * which defaults to the window's decor view, and nulls the field again in unbind.
 */
package com.branoro.activity;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.branoro.connect.R;

import f.c.e_2;

public class OpenTeamWorkActivity_ViewBinding implements Unbinder {
  public OpenTeamWorkActivity target;

  @UiThread
  public OpenTeamWorkActivity_ViewBinding(OpenTeamWorkActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OpenTeamWorkActivity_ViewBinding(OpenTeamWorkActivity target, View source) {
    this.target = target;

    target.okButton = e_2.f(source, R.id.ok_btn, "field 'okButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OpenTeamWorkActivity target = this.target;
    // unbind works only once: target is cleared on the first call, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.okButton = null;
  }
}
