/*
 * Binds ContactsFragment's four view fields from a root view by id and clears them again on
 * unbind.
 */
package com.drarezo.contacts.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.wrap.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class ContactsFragment_ViewBinding implements Unbinder {
  public ContactsFragment target;

  @UiThread
  public ContactsFragment_ViewBinding(ContactsFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type, using the
    // field description in the message.
    target.pullRefreshLayout = Utils.findRequiredViewAsType(source, R.id.pull_refresh_layout, "field 'pullRefreshLayout'", SmartRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, com.branoro.out.css.R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.moreBtn = Utils.findRequiredViewAsType(source, com.branoro.out.css.R.id.btn_more, "field 'moreBtn'", AppCompatImageButton.class);
    target.titleLayout = Utils.findRequiredView(source, com.exmidea.R.id.title_layout, "field 'titleLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ContactsFragment target = this.target;
    // Unbinding works once: target is cleared first, so a second call throws instead of nulling
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pullRefreshLayout = null;
    target.mRecyclerView = null;
    target.moreBtn = null;
    target.titleLayout = null;
  }
}
