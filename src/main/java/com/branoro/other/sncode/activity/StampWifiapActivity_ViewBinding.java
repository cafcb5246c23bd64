/*
 * Looks up the activity's device_sn TextView and wifi_hot ListView by id, assigns them to its
 * fields, and clears them again on unbind.
 */
package com.branoro.other.sncode.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.branoro.connect.R;

import binding.util.ViewUtils2;

public class StampWifiapActivity_ViewBinding implements Unbinder {
  public StampWifiapActivity target;

  @UiThread
  public StampWifiapActivity_ViewBinding(StampWifiapActivity target) {
    // Searches for the views from the window's decor view, which is the root of the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StampWifiapActivity_ViewBinding(StampWifiapActivity target, View source) {
    this.target = target;

    target.deviceSN = ViewUtils2.findRequiredViewAsType(source, R.id.device_sn, "field 'deviceSN'", TextView.class);
    target.wifiHot = ViewUtils2.findRequiredViewAsType(source, R.id.wifi_hot, "field 'wifiHot'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StampWifiapActivity target = this.target;
    // The first unbind sets target to null, so any second call throws.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.deviceSN = null;
    target.wifiHot = null;
  }
}
