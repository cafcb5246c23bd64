/*
 * Binds ten views of a CcsModuleWebActivity into its fields and clears them again on unbind. The
 * one-argument constructor delegates to the two-argument one, using the window's decor view as the
 * search root. Each view is fetched by id through ViewUtils2.findRequiredViewAsType, with the
 * field name as a description. The ids come from several different R classes. The binding holds
 * the target until unbind, and the unbind call may succeed only once.
 */
package com.drarezo.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;

import com.branoro.connect.R;

import binding.util.ViewUtils2;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class CcsModuleWebActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind. unbind uses null here as its "already cleared"
     * marker.
     */
    public CcsModuleWebActivity target;

    @UiThread
    public CcsModuleWebActivity_ViewBinding(CcsModuleWebActivity ccsModuleWebActivity) {
        // Searching from the decor view reaches every id in the activity's content, so the layout
        // must already be set on the window before this binding is created.
        this(ccsModuleWebActivity, ccsModuleWebActivity.getWindow().getDecorView());
    }

    @Override
    @CallSuper
    public void unbind() {
        CcsModuleWebActivity ccsModuleWebActivity = this.target;
        if (ccsModuleWebActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is cleared before the fields are nulled, so a second unbind throws instead of
        // repeating the work.
        this.target = null;
        ccsModuleWebActivity.loading_tv = null;
        ccsModuleWebActivity.loading_img = null;
        ccsModuleWebActivity.container = null;
        ccsModuleWebActivity.goback_iv = null;
        ccsModuleWebActivity.drag_layout = null;
        ccsModuleWebActivity.progress_bar = null;
        ccsModuleWebActivity.loading_progress = null;
        ccsModuleWebActivity.layout_loading = null;
        ccsModuleWebActivity.loading_bg = null;
        ccsModuleWebActivity.re_loading_btn = null;
    }

    @UiThread
    public CcsModuleWebActivity_ViewBinding(CcsModuleWebActivity ccsModuleWebActivity, View view) {
        // The target is recorded first. Each lookup names the R class that defines its id, so a
        // new binding must use the R class where its id is actually declared.
        this.target = ccsModuleWebActivity;
        ccsModuleWebActivity.loading_tv = ViewUtils2.findRequiredViewAsType(view, R.id.loading_tv, "field 'loading_tv'", TextView.class);
        ccsModuleWebActivity.loading_img = ViewUtils2.findRequiredViewAsType(view, R.id.loading_img, "field 'loading_img'", ImageView.class);
        ccsModuleWebActivity.container = ViewUtils2.findRequiredViewAsType(view, com.exmidea.R.id.container, "field 'container'", RelativeLayout.class);
        ccsModuleWebActivity.goback_iv = ViewUtils2.findRequiredViewAsType(view, R.id.goback_iv, "field 'goback_iv'", ImageView.class);
        ccsModuleWebActivity.drag_layout = ViewUtils2.findRequiredViewAsType(view, R.id.drag_layout, "field 'drag_layout'", CoordinatorLayout.class);
        ccsModuleWebActivity.progress_bar = ViewUtils2.findRequiredViewAsType(view, com.branoro.out.css.R.id.progress_bar, "field 'progress_bar'", ProgressBar.class);
        ccsModuleWebActivity.loading_progress = ViewUtils2.findRequiredViewAsType(view, com.branoro.wrap.R.id.loading_progress, "field 'loading_progress'", MaterialProgressBar.class);
        ccsModuleWebActivity.layout_loading = ViewUtils2.findRequiredViewAsType(view, R.id.layout_loading, "field 'layout_loading'", LinearLayout.class);
        ccsModuleWebActivity.loading_bg = ViewUtils2.findRequiredViewAsType(view, R.id.loading_bg, "field 'loading_bg'", RelativeLayout.class);
        ccsModuleWebActivity.re_loading_btn = ViewUtils2.findRequiredViewAsType(view, R.id.re_loading_btn, "field 're_loading_btn'", Button.class);
    }
}
