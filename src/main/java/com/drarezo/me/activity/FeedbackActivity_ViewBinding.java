/*
 * Binds FeedbackActivity's views. The constructor finds the counter, input and recycler views
 * under the given root and assigns them to the activity's fields. It also routes clicks on the
 * commit view to clickSubmit through a debouncing listener. unbind clears those fields and the
 * listener, and it may run only once per binding.
 */
package com.drarezo.me.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branoro.connect.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class FeedbackActivity_ViewBinding implements Unbinder {
  public FeedbackActivity target;

  public View commitView;

  @UiThread
  public FeedbackActivity_ViewBinding(FeedbackActivity target) {
    // Searches from the window's decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FeedbackActivity_ViewBinding(final FeedbackActivity target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the view is missing or has another type.
    target.wordCount = Utils.findRequiredViewAsType(source, R.id.word_count, "field 'wordCount'", TextView.class);
    target.inputFeedback = Utils.findRequiredViewAsType(source, R.id.input_feedback, "field 'inputFeedback'", EditText.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, com.branoro.wrap.R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    commitView = Utils.findRequiredView(source, R.id.commit, "method 'clickSubmit'");
    // The debouncing listener drops rapid repeat clicks, so one quick double tap does not submit
    // the feedback twice.
    commitView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        NBSActionInstrumentation.onClickEventEnter(clicked);
        target.clickSubmit(clicked);
        NBSActionInstrumentation.onClickEventExit();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedbackActivity target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wordCount = null;
    target.inputFeedback = null;
    target.recyclerView = null;

    commitView.setOnClickListener(null);
    commitView = null;
  }
}
