/*
 * Binds CardEditActivity's RecyclerView by the content id of com.exmidea.R under the decor view or
 * a given root, and fails if that view is missing or not a RecyclerView. unbind clears it once and
 * throws on a repeat call.
 */
package com.drarezo.app.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.exmidea.R;

public class CardEditActivity_ViewBinding implements Unbinder {
    public CardEditActivity target;

    @UiThread
    public CardEditActivity_ViewBinding(CardEditActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CardEditActivity_ViewBinding(CardEditActivity target, View source) {
        this.target = target;

        target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CardEditActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.content = null;
    }
}
