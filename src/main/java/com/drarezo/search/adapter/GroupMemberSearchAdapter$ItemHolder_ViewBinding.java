/*
 * Looks up the six row views of a group member search result by id in the inflated row and assigns
 * them to GroupMemberSearchAdapter.ItemHolder. Unbind sets them back to null so the holder no
 * longer references the row. The ids come from three resource classes, and each must be present in
 * the row layout the adapter inflates.
 */
package com.drarezo.search.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarezo.widget.McButton;
import com.drarezo.widget.McCheckBox;
import com.branoro.wrap.R;

public class GroupMemberSearchAdapter$ItemHolder_ViewBinding implements Unbinder {
    public GroupMemberSearchAdapter.ItemHolder target;

    @UiThread
    public GroupMemberSearchAdapter$ItemHolder_ViewBinding(GroupMemberSearchAdapter.ItemHolder target, View source) {
        this.target = target;

        target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
        // Each lookup throws if the id is absent from the row or the view has another type, naming
        // the field in the message.
        target.contactLinkAppImg = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.contact_link_app_img, "field 'contactLinkAppImg'", ImageView.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
        target.description = Utils.findRequiredViewAsType(source, com.exmidea.R.id.description, "field 'description'", TextView.class);
        target.label = Utils.findRequiredViewAsType(source, R.id.label, "field 'label'", McButton.class);
        target.checkbox = Utils.findRequiredViewAsType(source, com.exmidea.R.id.checkbox, "field 'checkbox'", McCheckBox.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        GroupMemberSearchAdapter.ItemHolder target = this.target;
        // target is cleared before the fields, so a repeated unbind fails here instead of touching
        // the holder again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.avatar = null;
        target.contactLinkAppImg = null;
        target.name = null;
        target.description = null;
        target.label = null;
        target.checkbox = null;
    }
}
