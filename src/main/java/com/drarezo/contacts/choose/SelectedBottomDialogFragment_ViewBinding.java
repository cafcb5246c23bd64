/*
 * Binds the bottom sheet's four view fields from its inflated layout through ButterKnife's Utils
 * and clears them again on unbind.
 */
package com.drarezo.contacts.choose;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.connect.R;

public class SelectedBottomDialogFragment_ViewBinding implements Unbinder {
    public SelectedBottomDialogFragment target;

    /**
     * Each lookup is required, so a missing id fails here with a message naming the field;
     * selectedList and okBtn are also checked against their types.
     */
    @UiThread
    public SelectedBottomDialogFragment_ViewBinding(SelectedBottomDialogFragment target, View source) {
        this.target = target;

        target.selectedList = Utils.findRequiredViewAsType(source, R.id.selected_list, "field 'selectedList'", RecyclerView.class);
        target.okBtn = Utils.findRequiredViewAsType(source, R.id.ok_btn, "field 'okBtn'", Button.class);
        target.scaleBtn = Utils.findRequiredView(source, com.branoro.wrap.R.id.scale_button, "field 'scaleBtn'");
        target.clearBtn = Utils.findRequiredView(source, com.branoro.news.R.id.clear_btn, "field 'clearBtn'");
    }

    @Override
    @CallSuper
    public void unbind() {
        SelectedBottomDialogFragment target = this.target;
        // A second unbind throws; the target reference is dropped before its fields are nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.selectedList = null;
        target.okBtn = null;
        target.scaleBtn = null;
        target.clearBtn = null;
    }
}
