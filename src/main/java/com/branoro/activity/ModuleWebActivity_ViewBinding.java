package com.branoro.activity;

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

public class ModuleWebActivity_ViewBinding implements Unbinder {
    public ModuleWebActivity target;

    @UiThread
    public ModuleWebActivity_ViewBinding(ModuleWebActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ModuleWebActivity_ViewBinding(ModuleWebActivity target, View source) {
        this.target = target;
        target.container = ViewUtils2.findRequiredViewAsType(source, com.exmidea.R.id.container, "field 'container'", RelativeLayout.class);
        target.error = ViewUtils2.findRequiredView(source, R.id.error_layout, "field 'error'");
        target.goBackButton = ViewUtils2.findRequiredViewAsType(source, R.id.goback_iv, "field 'goBackButton'", ImageView.class);
        target.layout_loading = ViewUtils2.findRequiredViewAsType(source, R.id.layout_loading, "field 'layout_loading'", LinearLayout.class);
        target.drag_layout = ViewUtils2.findRequiredViewAsType(source, R.id.drag_layout, "field 'drag_layout'", CoordinatorLayout.class);
        target.re_loading_btn = ViewUtils2.findRequiredViewAsType(source, R.id.re_loading_btn, "field 're_loading_btn'", Button.class);
        target.re_loading_identifier_btn = ViewUtils2.findRequiredViewAsType(source, R.id.re_loading_identifier_btn, "field 're_loading_identifier_btn'", Button.class);
        target.tips_tv = ViewUtils2.findRequiredViewAsType(source, R.id.tips_tv, "field 'tips_tv'", TextView.class);
        target.errorLayout = ViewUtils2.findRequiredView(source, R.id.error, "field 'errorLayout'");
        target.progress_bar = ViewUtils2.findRequiredViewAsType(source, com.branoro.out.css.R.id.progress_bar, "field 'progress_bar'", ProgressBar.class);
        target.update_module_panel = ViewUtils2.findRequiredView(source, R.id.update_module_panel, "field 'update_module_panel'");
        target.icon_iv = ViewUtils2.findRequiredViewAsType(source, com.branoro.wrap.R.id.icon_iv, "field 'icon_iv'", ImageView.class);
        target.process_tv = ViewUtils2.findRequiredViewAsType(source, R.id.process_tv, "field 'process_tv'", TextView.class);
        target.loading_bg = ViewUtils2.findRequiredViewAsType(source, R.id.loading_bg, "field 'loading_bg'", RelativeLayout.class);
        target.loading_img = ViewUtils2.findRequiredViewAsType(source, R.id.loading_img, "field 'loading_img'", ImageView.class);
        target.loadingTipsText = ViewUtils2.findRequiredViewAsType(source, R.id.loading_tv, "field 'loadingTipsText'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ModuleWebActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.container = null;
        target.error = null;
        target.goBackButton = null;
        target.layout_loading = null;
        target.drag_layout = null;
        target.re_loading_btn = null;
        target.re_loading_identifier_btn = null;
        target.tips_tv = null;
        target.errorLayout = null;
        target.progress_bar = null;
        target.update_module_panel = null;
        target.icon_iv = null;
        target.process_tv = null;
        target.loading_bg = null;
        target.loading_img = null;
        target.loadingTipsText = null;
    }
}
