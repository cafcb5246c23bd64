/*
 * Wires PicViewerActivity's view fields and its more-button click to views found under a root
 * view, and undoes that in unbind. The one-argument constructor uses the window's decor view as
 * that root, so it can only run once the content view is set. A missing or wrongly typed view
 * makes the lookup throw, and the quoted field and method names appear in the error message.
 */
package com.branoro.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branoro.commonui.widget.HackyViewPager;
import com.branoro.connect.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class PicViewerActivity_ViewBinding implements Unbinder {
  public PicViewerActivity target;

  /**
   * Held so that unbind can detach the click listener after target.actionMore has been cleared.
   */
  public View clickView;

  @UiThread
  public PicViewerActivity_ViewBinding(PicViewerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PicViewerActivity_ViewBinding(final PicViewerActivity target, View source) {
    this.target = target;

    View view;
    target.photoViewPager = Utils.findRequiredViewAsType(source, R.id.photo_view_pager, "field 'photoViewPager'", HackyViewPager.class);
    target.pagerNum = Utils.findRequiredViewAsType(source, R.id.pager_number, "field 'pagerNum'", TextView.class);
    view = Utils.findRequiredView(source, R.id.photo_view_action_more, "field 'actionMore' and method 'clickActionMore'");
    target.actionMore = view;
    clickView = view;
    // DebouncingOnClickListener drops a repeat click that arrives before the previous one is
    // handled, so one tap opens one sheet.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        NBSActionInstrumentation.onClickEventEnter(p0);
        target.clickActionMore();
        NBSActionInstrumentation.onClickEventExit();
      }
    });
    // The title string is read from resources directly rather than from a view.
    target.photo_viewer = source.getContext().getResources().getString(R.string.photo_viewer);
  }

  /**
   * A second call throws instead of passing silently. The string field is left set; only the view
   * references and the click listener are released.
   */
  @Override
  @CallSuper
  public void unbind() {
    PicViewerActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.photoViewPager = null;
    target.pagerNum = null;
    target.actionMore = null;

    clickView.setOnClickListener(null);
    clickView = null;
  }
}
