/*
 * Binds FoundListFragment's title bar views, menu list and empty view from a root view, then
 * clears them again. The constructor assigns each view to the matching target field, checking the
 * type except for empty_layout. unbind nulls every bound field and the target reference.
 */
package com.drarezo.found.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.branoro.connect.R;

import binding.util.ViewUtils2;

public class FoundListFragment_ViewBinding implements Unbinder {
    public FoundListFragment target;

    @UiThread
    public FoundListFragment_ViewBinding(FoundListFragment target, View source) {
        this.target = target;

        target.mc_common_title = ViewUtils2.findViewAsType(source, R.id.mc_common_title, "field 'mc_common_title'", TextView.class);
        target.mc_common_title_left = ViewUtils2.findViewAsType(source, R.id.mc_common_title_left, "field 'mc_common_title_left'", TextView.class);
        target.mc_common_title_right_ibtn = ViewUtils2.findViewAsType(source, R.id.mc_common_title_right_ibtn, "field 'mc_common_title_right_ibtn'", ImageButton.class);
        target.found_app_list = ViewUtils2.findViewAsType(source, R.id.found_app_list, "field 'found_app_list'", RecyclerView.class);
        // The empty view is looked up with the exmidea R id used by its BindView annotation, and
        // no type check is applied because the field is a plain View.
        target.empty_layout = ViewUtils2.findView(source, com.exmidea.R.id.empty_layout, "field 'empty_layout'");
    }

    @CallSuper
    @Override
    public void unbind() {
        FoundListFragment target = this.target;
        // Calling unbind a second time throws IllegalStateException, because the target reference
        // is already gone.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mc_common_title = null;
        target.mc_common_title_left = null;
        target.mc_common_title_right_ibtn = null;
        target.found_app_list = null;
        target.empty_layout = null;
    }
}
