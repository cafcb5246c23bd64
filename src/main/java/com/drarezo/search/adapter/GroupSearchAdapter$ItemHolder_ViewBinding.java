/*
 * Assigns the five row views of a group chat search result, looked up by id in the inflated row,
 * to GroupSearchAdapter.ItemHolder, and clears them on unbind. Unbind may run only once per
 * binding; a second call throws IllegalStateException.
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

public class GroupSearchAdapter$ItemHolder_ViewBinding implements Unbinder {
    public GroupSearchAdapter.ItemHolder target;

    @UiThread
    public GroupSearchAdapter$ItemHolder_ViewBinding(GroupSearchAdapter.ItemHolder target,
            View source) {
        this.target = target;

        // An absent id or a view of another type throws, with the quoted field name in the
        // message.
        target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
        target.checkbox = Utils.findRequiredViewAsType(source, com.exmidea.R.id.checkbox, "field 'checkbox'", McCheckBox.class);
        // Looked up without a type check because the holder field is a plain View and the adapter
        // only toggles its visibility.
        target.star = Utils.findRequiredView(source, com.branoro.connect.R.id.img_star, "field 'star'");
        target.description = Utils.findRequiredViewAsType(source, com.exmidea.R.id.description, "field 'description'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        GroupSearchAdapter.ItemHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.avatar = null;
        target.name = null;
        target.checkbox = null;
        target.star = null;
        target.description = null;
    }
}
