/*
 * Fills the seven CheckBox fields of a RemindActivity from a view tree and nulls them again on
 * unbind. The one-argument constructor uses the activity's decor view as that tree, so it must run
 * after the activity's content view is set. Each lookup passes ViewUtils2 the id, a label naming
 * the field it fills, and the CheckBox class.
 */
package com.branoro.schedule.activity;

import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.branoro.schedule.R;

import binding.util.ViewUtils2;

public class RemindActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, which uses null to detect a repeated call.
     */
    public RemindActivity target;

    @UiThread
    public RemindActivity_ViewBinding(RemindActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public RemindActivity_ViewBinding(RemindActivity target, View source) {
        this.target = target;

        target.checkBox = ViewUtils2.findRequiredViewAsType(source, R.id.checkbox, "field 'checkBox'", CheckBox.class);
        target.checkBox1 = ViewUtils2.findRequiredViewAsType(source, R.id.checkbox1, "field 'checkBox1'", CheckBox.class);
        target.checkBox2 = ViewUtils2.findRequiredViewAsType(source, R.id.checkbox2, "field 'checkBox2'", CheckBox.class);
        target.checkBox3 = ViewUtils2.findRequiredViewAsType(source, R.id.checkbox3, "field 'checkBox3'", CheckBox.class);
        target.checkBox4 = ViewUtils2.findRequiredViewAsType(source, R.id.checkbox4, "field 'checkBox4'", CheckBox.class);
        target.checkBox5 = ViewUtils2.findRequiredViewAsType(source, R.id.checkbox5, "field 'checkBox5'", CheckBox.class);
        target.checkBox6 = ViewUtils2.findRequiredViewAsType(source, R.id.checkbox6, "field 'checkBox6'", CheckBox.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RemindActivity target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Once these fields are nulled, the activity must not use its checkboxes again.
        target.checkBox = null;
        target.checkBox1 = null;
        target.checkBox2 = null;
        target.checkBox3 = null;
        target.checkBox4 = null;
        target.checkBox5 = null;
        target.checkBox6 = null;
    }
}
