/*
 * Connects ModuleDetailActivity's annotated fields to views in a layout and clears them again on
 * unbind. Each field is looked up by its resource id with findRequiredViewAsType, which fails with
 * the quoted field description if the view is missing or of another type. Calling unbind once
 * nulls every bound field, and a second call throws.
 */
package com.drarezo.app.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.google.android.material.appbar.AppBarLayout;
import com.branoro.commonui.widget.ProgressButton2;
import com.branoro.connect.R;

import butterknife.internal.Utils;

public class ModuleDetailActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and nulled by unbind, which uses null as the sign that the bindings
     * are already gone.
     */
    public ModuleDetailActivity target;

    @UiThread
    public ModuleDetailActivity_ViewBinding(ModuleDetailActivity target) {
        // Uses the window's decor view as the search root, so every id in the activity's content
        // can be found.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ModuleDetailActivity_ViewBinding(ModuleDetailActivity target, View source) {
        this.target = target;

        target.app_icon = Utils.findRequiredViewAsType(source, R.id.app_icon, "field 'app_icon'", ImageView.class);
        target.app_name = Utils.findRequiredViewAsType(source, R.id.app_name, "field 'app_name'", TextView.class);
        target.app_size = Utils.findRequiredViewAsType(source, R.id.app_size, "field 'app_size'", TextView.class);
        target.app_version = Utils.findRequiredViewAsType(source, R.id.app_version, "field 'app_version'", TextView.class);
        target.app_info = Utils.findRequiredViewAsType(source, R.id.app_info, "field 'app_info'", TextView.class);
        target.progressButton = Utils.findRequiredViewAsType(source, R.id.progress_button, "field 'progressButton'", ProgressButton2.class);
        target.toolbarProgressButton = Utils.findRequiredViewAsType(source, R.id.toolbar_progress_button, "field 'toolbarProgressButton'", ProgressButton2.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, com.branoro.out.css.R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        target.commentsList = Utils.findRequiredViewAsType(source, R.id.comments, "field 'commentsList'", RecyclerView.class);
        target.appScoreBar = Utils.findRequiredViewAsType(source, R.id.app_score_bar, "field 'appScoreBar'", RatingBar.class);
        target.appScore = Utils.findRequiredViewAsType(source, R.id.app_score, "field 'appScore'", TextView.class);
        target.appCommentCount = Utils.findRequiredViewAsType(source, R.id.app_comment_count, "field 'appCommentCount'", TextView.class);
        target.app_bar_layout = Utils.findRequiredViewAsType(source, com.branoro.out.css.R.id.app_bar_layout, "field 'app_bar_layout'", AppBarLayout.class);
        target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", AppCompatTextView.class);
        // Uses plain findRequiredView because the field's type is View and no cast is needed.
        target.headLayout = Utils.findRequiredView(source, com.branoro.wrap.R.id.header_layout, "field 'headLayout'");
        target.viewAllTV = Utils.findRequiredViewAsType(source, R.id.view_all, "field 'viewAllTV'", AppCompatTextView.class);
    }

    /**
     * Clears target before the fields, so an exception or a repeated call cannot unbind twice, and
     * the guard below throws on the second attempt.
     */
    @CallSuper
    @Override
    public void unbind() {
        ModuleDetailActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.app_icon = null;
        target.app_name = null;
        target.app_size = null;
        target.app_version = null;
        target.app_info = null;
        target.progressButton = null;
        target.toolbarProgressButton = null;
        target.recyclerView = null;
        target.commentsList = null;
        target.appScoreBar = null;
        target.appScore = null;
        target.appCommentCount = null;
        target.app_bar_layout = null;
        target.toolbarTitle = null;
        target.headLayout = null;
        target.viewAllTV = null;
    }
}
