/*
 * Binds a SelectedAdapter.ViewHolder to its row for ButterKnife. The constructor finds the avatar,
 * name and linked-app icon views in the source by resource id and stores them on the holder, and
 * unbind clears those fields again. Each lookup is required, so a missing id or a view of the
 * wrong type fails at construction.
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

public class SelectedAdapter$ViewHolder_ViewBinding implements Unbinder {
    public SelectedAdapter.ViewHolder target;

    @UiThread
    public SelectedAdapter$ViewHolder_ViewBinding(SelectedAdapter.ViewHolder target, View source) {
        this.target = target;

        target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
        target.contactLinkAppImg =  Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.contact_link_app_img,"field 'contactLinkAppImg'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SelectedAdapter.ViewHolder target = this.target;
        // Dropping the target first makes a repeated unbind throw instead of clearing the fields
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.avatar = null;
        target.name = null;
        target.contactLinkAppImg = null;
    }
}
