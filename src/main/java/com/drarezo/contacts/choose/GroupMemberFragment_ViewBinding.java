/*
 * Assigns GroupMemberFragment's list, index and sidebar views from an inflated layout and clears
 * them on unbind.
 */
package com.drarezo.contacts.choose;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarezo.session.widget.McSidebar;
import com.branoro.wrap.R;

public class GroupMemberFragment_ViewBinding implements Unbinder {
    public GroupMemberFragment fragment;

    @UiThread
    public GroupMemberFragment_ViewBinding(GroupMemberFragment fragment, View source) {
        this.fragment = fragment;
        // Throws if a view is missing or has the wrong type; the quoted field name appears in that
        // error.
        fragment.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", RecyclerView.class);
        fragment.indexView = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.index_view, "field 'indexView'", TextView.class);
        fragment.sidebar = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.sidebar, "field 'sidebar'", McSidebar.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        GroupMemberFragment target = fragment;
        // A second unbind throws, because fragment is nulled on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        fragment = null;

        target.listView = null;
        target.indexView = null;
        target.sidebar = null;
    }
}
