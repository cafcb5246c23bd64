/*
 * Binds OrganizationFragment's list and search views from an inflated layout and clears them
 * again. The constructor looks both views up by id and type and stores them in the fragment;
 * unbind nulls them and the target, so it may run only once.
 */
package com.drarezo.contacts.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.drarezo.widget.McSearchView;
import com.branoro.connect.R;

import binding.util.ViewUtils2;

public class OrganizationFragment_ViewBinding implements Unbinder {
  public OrganizationFragment target;

  @UiThread
  public OrganizationFragment_ViewBinding(OrganizationFragment target, View source) {
    this.target = target;

    target.orgList = ViewUtils2.findRequiredViewAsType(source, R.id.org_list, "field 'orgList'", RecyclerView.class);
    target.searchView = ViewUtils2.findRequiredViewAsType(source, com.drarezo.contacts.R.id.search, "field 'searchView'", McSearchView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OrganizationFragment target = this.target;
    // A second unbind throws, because the target was already set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.orgList = null;
    target.searchView = null;
  }
}
