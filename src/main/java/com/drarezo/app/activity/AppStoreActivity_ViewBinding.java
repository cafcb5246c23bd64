/*
 * Binds AppStoreActivity's tab layout and view pager from the activity's decor view or a given
 * root, and clears them in unbind. findRequiredViewAsType throws if either id is missing or the
 * view has another type.
 */
package com.drarezo.app.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.branoro.wrap.R;

public class AppStoreActivity_ViewBinding implements Unbinder {
    public AppStoreActivity target;

    @UiThread
    public AppStoreActivity_ViewBinding(AppStoreActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AppStoreActivity_ViewBinding(AppStoreActivity target, View source) {
        this.target = target;

        // tab_layout comes from com.branoro.wrap.R and view_pager from com.branoro.connect.R, so each
        // id must stay in its own resource package.
        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'mTabLayout'", TabLayout.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AppStoreActivity target = this.target;
        // Only one unbind is allowed; clearing target first makes any repeat call throw here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTabLayout = null;
        target.mViewPager = null;
    }
}
