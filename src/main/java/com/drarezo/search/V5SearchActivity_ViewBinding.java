/*
 * Connects the view fields of a V5SearchActivity to views found by id under a root view, and
 * clears them again. The constructor looks up each field once. unbind nulls every field and drops
 * the target, so each binding instance can be unbound only once. The ids come from two R classes,
 * and each must exist in the layout under the root, with the type given for that field.
 */
package com.drarezo.search;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.tabs.TabLayout;
import com.drarezo.widget.McButton;
import com.drarezo.widget.McSearchView;
import com.branoro.connect.R;

import binding.util.ViewUtils2;

public class V5SearchActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null value marks the binding as already
   * cleared.
   */
  public V5SearchActivity target;

  @UiThread
  public V5SearchActivity_ViewBinding(V5SearchActivity target) {
    // Uses the window's decor view as the root, so the activity's content view must already be set
    // when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public V5SearchActivity_ViewBinding(V5SearchActivity target, View source) {
    this.target = target;

    // Ids are mixed between the connect and wrap R classes; each field's id has to match the one
    // the activity layout really uses.
    target.searchView = ViewUtils2.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", McSearchView.class);
    target.tabLayout = ViewUtils2.findRequiredViewAsType(source, com.branoro.wrap.R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.pager = ViewUtils2.findRequiredViewAsType(source, com.branoro.wrap.R.id.pager, "field 'pager'", ViewPager.class);
    target.label = ViewUtils2.findRequiredViewAsType(source, com.branoro.wrap.R.id.label, "field 'label'", TextView.class);
    target.iconDescription = ViewUtils2.findRequiredViewAsType(source, R.id.icon_description, "field 'iconDescription'", TextView.class);
    target.historyList = ViewUtils2.findRequiredViewAsType(source, R.id.history_list, "field 'historyList'", FlexboxLayout.class);
    target.historyGroup = ViewUtils2.findRequiredViewAsType(source, R.id.history_group, "field 'historyGroup'", Group.class);
    target.historyLayout = ViewUtils2.findRequiredViewAsType(source, R.id.history_layout, "field 'historyLayout'", ConstraintLayout.class);
    target.selectedCount = ViewUtils2.findRequiredViewAsType(source, R.id.selected_count, "field 'selectedCount'", TextView.class);
    target.scaleButton = ViewUtils2.findRequiredViewAsType(source, com.branoro.wrap.R.id.scale_button, "field 'scaleButton'", FrameLayout.class);
    target.selectedList = ViewUtils2.findRequiredViewAsType(source, R.id.selected_list, "field 'selectedList'", RecyclerView.class);
    target.okBtn = ViewUtils2.findRequiredViewAsType(source, R.id.ok_btn, "field 'okBtn'", McButton.class);
    // This is the one lookup without a type check, so multipleBottomBar is kept as a plain View.
    target.multipleBottomBar = ViewUtils2.findRequiredView(source, R.id.multiple_bottom_bar, "field 'multipleBottomBar'");
  }

  @Override
  @CallSuper
  public void unbind() {
    V5SearchActivity target = this.target;
    // A second unbind fails here instead of silently nulling fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped before its fields are cleared, so a later unbind sees null
    // and throws.
    this.target = null;

    target.searchView = null;
    target.tabLayout = null;
    target.pager = null;
    target.label = null;
    target.iconDescription = null;
    target.historyList = null;
    target.historyGroup = null;
    target.historyLayout = null;
    target.selectedCount = null;
    target.scaleButton = null;
    target.selectedList = null;
    target.okBtn = null;
    target.multipleBottomBar = null;
  }
}
