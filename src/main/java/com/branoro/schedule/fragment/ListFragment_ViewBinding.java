/*
 * Fills ListFragment's two view fields from an inflated layout and clears them on unbind. Because
 * unbind nulls target first, a second unbind throws IllegalStateException.
 */
package com.branoro.schedule.fragment;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.branoro.schedule.R;

import binding.util.ViewUtils2;

public class ListFragment_ViewBinding implements Unbinder {
  public ListFragment target;

  @UiThread
  public ListFragment_ViewBinding(ListFragment target, View source) {
    this.target = target;

    // empty_tv is declared as a plain View, so no type is requested here.
    target.empty_tv = ViewUtils2.findRequiredView(source, R.id.empty_tv, "field 'empty_tv'");
    target.listView = ViewUtils2.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ListFragment target = this.target;
    // A null target means unbind already ran once; the exception blocks a second clearing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.empty_tv = null;
    target.listView = null;
  }
}
