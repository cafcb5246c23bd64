/*
 * Binds a SelectedGroupAdapter.TitleHolder to its title row for ButterKnife. The constructor
 * stores the title text and the arrow view found in the source, and unbind clears them. Both
 * lookups are required, so a missing id fails at construction.
 */
package com.drarezo.contacts.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarezo.contacts.R;

public class SelectedGroupAdapter$TitleHolder_ViewBinding implements Unbinder {
    public SelectedGroupAdapter.TitleHolder target;

    @UiThread
    public SelectedGroupAdapter$TitleHolder_ViewBinding(SelectedGroupAdapter.TitleHolder target, View source) {
        this.target = target;

        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        // The arrow is taken as a plain View, so any view type with this id is accepted.
        target.arrow = Utils.findRequiredView(source, com.branoro.wrap.R.id.arrow, "field 'arrow'");
    }

    @Override
    @CallSuper
    public void unbind() {
        SelectedGroupAdapter.TitleHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.title = null;
        target.arrow = null;
    }
}
