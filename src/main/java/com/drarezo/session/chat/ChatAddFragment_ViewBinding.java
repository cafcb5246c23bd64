/*
 * Binds ChatAddFragment's recycler view field from the inflated layout and clears it again on
 * unbind. The constructor fails if the required view is absent. unbind nulls both the stored
 * target and the field, so a second unbind throws IllegalStateException.
 */
package com.drarezo.session.chat;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.connect.R;

public class ChatAddFragment_ViewBinding implements Unbinder {
    public ChatAddFragment target;

    @UiThread
    public ChatAddFragment_ViewBinding(ChatAddFragment target, View view) {
        this.target = target;
        target.chatAddList = Utils.findRequiredViewAsType(view, R.id.chat_add_recycler, "field 'chatAddList'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ChatAddFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;


        target.chatAddList = null;
    }
}
