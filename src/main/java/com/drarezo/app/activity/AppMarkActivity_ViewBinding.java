/*
 * Binds AppMarkActivity's views, found under a root view, into the activity's fields. Clicks on
 * the score bar, comment area, anonymous check box and submit button all go to the activity's
 * single onClick. Each of those clicks passes through a debouncing listener and is wrapped in the
 * NBS click-event enter and exit calls. The four clickable views are also kept in this object's
 * own fields, so unbind can detach their listeners after clearing the activity's fields. A binding
 * can be unbound once.
 */
package com.drarezo.app.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.branoro.connect.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class AppMarkActivity_ViewBinding implements Unbinder {
    /**
     * The activity being bound; unbind sets it to null, and that null is how a second unbind is
     * detected.
     */
    public AppMarkActivity target;
    /**
     * Kept only so unbind can remove the listener set on this view; the other three View fields
     * serve the same purpose.
     */
    public View appScoreBarView;
    public View commentAreaView;
    public View anonymousView;
    public View submitView;

    @UiThread
    public AppMarkActivity_ViewBinding(AppMarkActivity target) {
        // Uses the window's decor view as the root, so the activity's content must already be set
        // or the required lookups below fail.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AppMarkActivity_ViewBinding(final AppMarkActivity target, View source) {
        this.target = target;

        View view;
        // Throws if the id is absent under the root; the quoted text names the field and method in
        // that error message.
        view = Utils.findRequiredView(source, R.id.app_score_bar, "field 'mAppScoreBar' and method 'onClick'");
        // castView throws if the found view is not a RatingBar, so a change of view type in the
        // layout fails here at bind time.
        target.mAppScoreBar = Utils.castView(view, R.id.app_score_bar, "field 'mAppScoreBar'", RatingBar.class);
        appScoreBarView = view;
        // The debouncing listener drops further clicks until the main thread re-enables it, so a
        // quick double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Enter and exit wrap the activity's handler so the instrumentation covers just
                // that call; the same pattern repeats for the other three views.
                NBSActionInstrumentation.onClickEventEnter(p0);
                target.onClick(p0);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        view = Utils.findRequiredView(source, R.id.comment_area, "field 'mCommentArea' and method 'onClick'");
        target.mCommentArea = Utils.castView(view, R.id.comment_area, "field 'mCommentArea'", EditText.class);
        commentAreaView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                NBSActionInstrumentation.onClickEventEnter(p0);
                target.onClick(p0);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        view = Utils.findRequiredView(source, R.id.anonymous, "field 'mAnonymous' and method 'onClick'");
        target.mAnonymous = Utils.castView(view, R.id.anonymous, "field 'mAnonymous'", CheckBox.class);
        anonymousView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                NBSActionInstrumentation.onClickEventEnter(p0);
                target.onClick(p0);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The submit view's id comes from com.exmidea.R, not com.branoro.connect.R, so both resource
        // sets must keep the id.
        view = Utils.findRequiredView(source, com.exmidea.R.id.submit, "field 'mSubmit' and method 'onClick'");
        target.mSubmit = Utils.castView(view, com.exmidea.R.id.submit, "field 'mSubmit'", Button.class);
        submitView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                NBSActionInstrumentation.onClickEventEnter(p0);
                target.onClick(p0);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Views without click handlers are found and cast in one step; headLayout is taken as a
        // plain View with no cast.
        target.appScoreLabel = Utils.findRequiredViewAsType(source, R.id.app_score_label, "field 'appScoreLabel'", TextView.class);
        target.numTV = Utils.findRequiredViewAsType(source, R.id.word_number, "field 'numTV'", TextView.class);
        target.headLayout = Utils.findRequiredView(source, com.branoro.wrap.R.id.header_layout, "field 'headLayout'");
        target.app_bar_layout = Utils.findRequiredViewAsType(source, com.branoro.out.css.R.id.app_bar_layout, "field 'app_bar_layout'", AppBarLayout.class);
        target.toolbarRatingbar = Utils.findRequiredViewAsType(source, R.id.toolbar_score_bar, "field 'toolbarRatingbar'", RatingBar.class);
        target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", AppCompatTextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AppMarkActivity target = this.target;
        // A second unbind fails here instead of writing to a cleared binding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mAppScoreBar = null;
        target.mCommentArea = null;
        target.mAnonymous = null;
        target.mSubmit = null;
        target.appScoreLabel = null;
        target.numTV = null;
        target.headLayout = null;
        target.app_bar_layout = null;
        target.toolbarRatingbar = null;
        target.toolbarTitle = null;

        // Each listener is removed because every anonymous listener holds the activity through the
        // final target parameter.
        appScoreBarView.setOnClickListener(null);
        appScoreBarView = null;
        commentAreaView.setOnClickListener(null);
        commentAreaView = null;
        anonymousView.setOnClickListener(null);
        anonymousView = null;
        submitView.setOnClickListener(null);
        submitView = null;
    }
}
