/*
 * Binds FoundFragment's title and toolbar from a root view and clears them again. The constructor
 * looks up each view by id and type and assigns it to the target's field. unbind nulls those
 * fields and the target, and a second unbind throws IllegalStateException.
 */
package com.drarezo.found.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.R;
import butterknife.Unbinder;

import binding.util.ViewUtils2;

public class FoundFragment_ViewBinding implements Unbinder {
    public FoundFragment target;

    @UiThread
    public FoundFragment_ViewBinding(FoundFragment target, View source) {
        this.target = target;

        target.text1 = ViewUtils2.findViewAsType(source, R.id.title, "field 'text1'", TextView.class);
        target.toolbar = ViewUtils2.findViewAsType(source, com.branoro.wrap.R.id.toolbar, "field 'toolbar'", Toolbar.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        FoundFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.text1 = null;
        target.toolbar = null;
    }
}
