/*
 * Looks up each row view of a department search result by id in the inflated row and stores it in
 * the matching ItemHolder field, then clears those fields on unbind. Construction is marked for
 * the UI thread and expects the row to contain all four ids.
 */
package com.drarezo.search.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarezo.widget.McCheckBox;
import com.branoro.wrap.R;

public class DeptSearchAdapter$ItemHolder_ViewBinding implements Unbinder {
    public DeptSearchAdapter.ItemHolder target;

    @UiThread
    public DeptSearchAdapter$ItemHolder_ViewBinding(DeptSearchAdapter.ItemHolder target, View source) {
        this.target = target;

        target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
        target.arrow = Utils.findRequiredViewAsType(source, R.id.arrow, "field 'arrow'", ImageView.class);
        target.checkbox = Utils.findRequiredViewAsType(source, com.exmidea.R.id.checkbox, "field 'checkbox'", McCheckBox.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DeptSearchAdapter.ItemHolder target = this.target;
        // Because target is cleared before the fields, a second unbind fails here instead of
        // quietly doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.avatar = null;
        target.name = null;
        target.arrow = null;
        target.checkbox = null;
    }
}
