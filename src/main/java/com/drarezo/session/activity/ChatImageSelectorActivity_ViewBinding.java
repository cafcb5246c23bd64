/*
 * Looks up the activity's pager and its two check boxes by id under a root view, assigns them to
 * the activity's public fields, and clears those fields on unbind. findRequiredViewAsType fails if
 * any of the three ids is missing or has the wrong type, so the layout must contain all three.
 */
package com.drarezo.session.activity;

import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.commonui.widget.HackyViewPager;
import com.branoro.connect.R;

public class ChatImageSelectorActivity_ViewBinding implements Unbinder {
    public ChatImageSelectorActivity target;

    @UiThread
    public ChatImageSelectorActivity_ViewBinding(ChatImageSelectorActivity target) {
        // Uses the window's decor view as the root for the id lookups.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ChatImageSelectorActivity_ViewBinding(ChatImageSelectorActivity target, View source) {
        this.target = target;

        target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", HackyViewPager.class);
        target.original_check = Utils.findRequiredViewAsType(source, R.id.original_check, "field 'original_check'", CheckBox.class);
        target.select_check = Utils.findRequiredViewAsType(source, R.id.select_check, "field 'select_check'", CheckBox.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ChatImageSelectorActivity target = this.target;
        // Unbinding twice throws, because the first call clears target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.viewPager = null;
        target.original_check = null;
        target.select_check = null;
    }
}
