/*
 * Looks up each view of a department row by id inside the given source view and stores it on the
 * matching public field of the DeptHolder, so the holder can use icon, checkbox, name, userCount
 * and arrow directly. Each lookup is required and typed to the field's class, with a description
 * naming the field for the lookup's error. unbind() later nulls those same five fields, and it may
 * run only once after construction.
 */
package com.drarezo.contacts.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;

import com.drarezo.contacts.R;
import com.drarezo.widget.McCheckBox;

import binding.util.ViewUtils2;

public class OrganizationAdapter$DeptHolder_ViewBinding implements Unbinder {
    public OrganizationAdapter.DeptHolder target;

    @UiThread
    public OrganizationAdapter$DeptHolder_ViewBinding(OrganizationAdapter.DeptHolder target, View source) {
        this.target = target;

        target.icon = ViewUtils2.findRequiredViewAsType(source, R.id.icon, "field 'icon'", AppCompatImageView.class);
        target.checkbox = ViewUtils2.findRequiredViewAsType(source, R.id.checkbox, "field 'checkbox'", McCheckBox.class);
        target.name = ViewUtils2.findRequiredViewAsType(source, com.branoro.wrap.R.id.name, "field 'name'", TextView.class);
        // The user count id comes from the com.branoro.connect resources, unlike the neighbouring
        // ids.
        target.userCount = ViewUtils2.findRequiredViewAsType(source, com.branoro.connect.R.id.user_count, "field 'userCount'", TextView.class);
        target.arrow = ViewUtils2.findRequiredViewAsType(source, com.branoro.wrap.R.id.arrow, "field 'arrow'", AppCompatImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // Copying target into a local before clearing it lets the fields still be nulled after
        // this.target is set to null.
        OrganizationAdapter.DeptHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields makes any later unbind() call fail at the check above.
        this.target = null;

        target.icon = null;
        target.checkbox = null;
        target.name = null;
        target.userCount = null;
        target.arrow = null;
    }
}
