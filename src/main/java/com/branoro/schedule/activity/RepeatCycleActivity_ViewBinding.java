/*
 * Fills the five TextView fields of a RepeatCycleActivity, including tv_custom, from a view tree
 * and nulls them on unbind. The one-argument constructor searches the activity's decor view, so
 * the content view must already be set.
 */
package com.branoro.schedule.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.branoro.schedule.R;

import binding.util.ViewUtils2;

public class RepeatCycleActivity_ViewBinding implements Unbinder {
    /**
     * Non-null until unbind, which relies on null to reject a second call.
     */
    public RepeatCycleActivity target;

    @UiThread
    public RepeatCycleActivity_ViewBinding(RepeatCycleActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public RepeatCycleActivity_ViewBinding(RepeatCycleActivity target, View source) {
        this.target = target;

        target.tv_time = ViewUtils2.findRequiredViewAsType(source, R.id.tv_time, "field 'tv_time'", TextView.class);
        target.tv_day = ViewUtils2.findRequiredViewAsType(source, R.id.tv_day, "field 'tv_day'", TextView.class);
        target.tv_week = ViewUtils2.findRequiredViewAsType(source, R.id.tv_week, "field 'tv_week'", TextView.class);
        target.tv_month = ViewUtils2.findRequiredViewAsType(source, R.id.tv_month, "field 'tv_month'", TextView.class);
        target.tv_custom = ViewUtils2.findRequiredViewAsType(source, R.id.tv_custom, "field 'tv_custom'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RepeatCycleActivity target = this.target;
        // A repeated unbind throws IllegalStateException, because target was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this, the activity's TextView fields are null and must not be touched.
        target.tv_time = null;
        target.tv_day = null;
        target.tv_week = null;
        target.tv_month = null;
        target.tv_custom = null;
    }
}
