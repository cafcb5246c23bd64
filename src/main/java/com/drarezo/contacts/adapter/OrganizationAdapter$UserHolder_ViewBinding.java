/*
 * Resolves the five views of a user row (avatar, app icon, name, description, checkbox) from the
 * source view onto the UserHolder's public fields by required, typed id lookups. Each lookup
 * carries a description naming the field for its error. unbind() later releases the same fields
 * and detaches the holder. The constructor must run first, and unbind() works once: a second call
 * finds target null and throws IllegalStateException.
 */
package com.drarezo.contacts.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.drarezo.widget.McCheckBox;
import com.branoro.wrap.R;

import binding.util.ViewUtils2;

public class OrganizationAdapter$UserHolder_ViewBinding implements Unbinder {
    public OrganizationAdapter.UserHolder target;

    @UiThread
    public OrganizationAdapter$UserHolder_ViewBinding(OrganizationAdapter.UserHolder target, View source) {
        this.target = target;

        // Unqualified R resolves to the resource class imported above, so only avatar and name use
        // it here.
        target.avatar = ViewUtils2.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
        // This id is taken from com.branoro.connect and the description from com.exmidea, while the
        // rest use com.branoro.wrap.
        target.contactLinkAppImg = ViewUtils2.findRequiredViewAsType(source, com.branoro.connect.R.id.contact_link_app_img, "field 'contactLinkAppImg'", ImageView.class);
        target.name = ViewUtils2.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
        target.description = ViewUtils2.findRequiredViewAsType(source, com.exmidea.R.id.description, "field 'description'", TextView.class);
        target.checkbox = ViewUtils2.findRequiredViewAsType(source, com.drarezo.contacts.R.id.checkbox, "field 'checkbox'", McCheckBox.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        OrganizationAdapter.UserHolder target = this.target;
        // A null target means unbind() already ran, so a repeat call stops here instead of
        // touching the holder.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.avatar = null;
        target.contactLinkAppImg = null;
        target.name = null;
        target.description = null;
        target.checkbox = null;
    }
}
