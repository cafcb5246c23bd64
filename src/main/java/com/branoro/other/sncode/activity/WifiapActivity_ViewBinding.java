/*
 * Binds the two views of WifiapActivity: each constructor finds device_sn and wifi_hot in the
 * given root and assigns them to the activity's fields. unbind nulls those fields and drops the
 * target, so a second unbind throws IllegalStateException.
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

public class WifiapActivity_ViewBinding implements Unbinder {
    public WifiapActivity target;

    @UiThread
    public WifiapActivity_ViewBinding(WifiapActivity target) {
        // Without an explicit root, the window's decor view is searched.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public WifiapActivity_ViewBinding(WifiapActivity target, View source) {
        this.target = target;

        target.deviceSN = ViewUtils2.findRequiredViewAsType(source, R.id.device_sn, "field 'deviceSN'", TextView.class);
        target.wifiHot = ViewUtils2.findRequiredViewAsType(source, R.id.wifi_hot, "field 'wifiHot'", ListView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        WifiapActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.deviceSN = null;
        target.wifiHot = null;
    }
}
