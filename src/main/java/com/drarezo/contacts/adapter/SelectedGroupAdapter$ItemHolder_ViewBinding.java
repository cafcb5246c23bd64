/*
 * Binds a SelectedGroupAdapter.ItemHolder to its row for ButterKnife. The constructor finds the
 * avatar, name and remove button views by resource id and stores them on the holder, and unbind
 * sets the same fields back to null. Each lookup is required, so a row without one of these ids or
 * with a different view type fails at construction.
 */
package com.drarezo.contacts.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.wrap.R;

public class SelectedGroupAdapter$ItemHolder_ViewBinding implements Unbinder {
    public SelectedGroupAdapter.ItemHolder target;

    @UiThread
    public SelectedGroupAdapter$ItemHolder_ViewBinding(SelectedGroupAdapter.ItemHolder target, View source) {
        this.target = target;

        target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
        target.removeBtn = Utils.findRequiredViewAsType(source, R.id.remove_btn, "field 'removeBtn'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SelectedGroupAdapter.ItemHolder target = this.target;
        // Clearing the target first means a second unbind throws rather than running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.avatar = null;
        target.name = null;
        target.removeBtn = null;
    }
}
