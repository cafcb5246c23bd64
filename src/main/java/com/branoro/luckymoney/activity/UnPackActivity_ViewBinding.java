/*
 * Connects UnPackActivity's view fields and click handlers to an inflated view hierarchy. The
 * constructor looks up each view by id and assigns it to the activity's public fields. For
 * clickable views it attaches debouncing listeners that wrap each handler call in instrumentation
 * enter and exit hooks. Views that received listeners are also kept in this object's own fields,
 * so unbind can detach them later. unbind clears the activity's view fields and these listeners,
 * and it can be called only once per binding.
 */
package com.branoro.luckymoney.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branoro.luckymoney.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class UnPackActivity_ViewBinding implements Unbinder {
    /**
     * Non-null while bound. unbind uses null as the sign that the bindings are already cleared.
     */
    public UnPackActivity target;

    /**
     * Kept only so unbind can remove the click listeners set on these views.
     */
    public View unpackMainLayoutView;
    public View unpackCloseView;
    public View packCloseView;
    public View overdueCloseView;
    public View unpackStickerView;
    public View unpackReadView;
    public View packReadView;

    @UiThread
    public UnPackActivity_ViewBinding(UnPackActivity target) {
        // Binds against the window's decor view, so the content view must already be set, or the
        // lookups below fail.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public UnPackActivity_ViewBinding(final UnPackActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is absent, naming the field and method in its message.
        // This view becomes both the activity's field and a click target.
        view = Utils.findRequiredView(source, R.id.unpack_main_layout, "field 'unpack_main_layout' and method 'clickClose4'");
        target.unpack_main_layout = view;
        unpackMainLayoutView = view;
        // The debouncing listener ignores repeated taps in quick succession, so one rapid double
        // tap does not run the handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Enter and exit hooks bracket the handler call so instrumentation can attribute
                // the click.
                NBSActionInstrumentation.onClickEventEnter(p0);
                target.clickClose4();
                NBSActionInstrumentation.onClickEventExit();
            }
        });


        // Views that only fill activity fields and get no click handler.
        target.unpack_layout = Utils.findRequiredView(source, R.id.unpack_layout,
                "field 'unpack_layout'");
        target.overdue_layout = Utils.findRequiredView(source, R.id.overdue_layout,
                "field 'overdue_layout'");
        // findRequiredViewAsType also casts the view and throws if it is not an ImageView.
        target.unpack_who = Utils.findRequiredViewAsType(source, R.id.unpack_who,
                "field 'unpack_who'", ImageView.class);
        target.unpack_name = Utils.findRequiredViewAsType(source, R.id.unpack_name,
                "field 'unpack_name'", TextView.class);
        target.unpack_type = Utils.findRequiredViewAsType(source, R.id.unpack_type,
                "field 'unpack_type'", ImageView.class);
        target.unpack_greeting = Utils.findRequiredViewAsType(source, R.id.unpack_greeting,
                "field 'unpack_greeting'", TextView.class);
        target.pack_layout = Utils.findRequiredView(source, R.id.pack_layout,
                "field 'pack_layout'");
        target.pack_who = Utils.findRequiredViewAsType(source, R.id.pack_who,
                "field 'pack_who'", ImageView.class);
        target.overdue_who = Utils.findRequiredViewAsType(source, R.id.overdue_who,
                "field 'overdue_who'", ImageView.class);
        target.pack_name = Utils.findRequiredViewAsType(source, R.id.pack_name,
                "field 'pack_name'", TextView.class);
        target.overdue_name = Utils.findRequiredViewAsType(source, R.id.overdue_name,
                "field 'overdue_name'", TextView.class);
        target.pack_message = Utils.findRequiredViewAsType(source, R.id.pack_message,
                "field 'pack_message'", TextView.class);
        // Close, sticker and read buttons get handlers only. They are not stored in the activity,
        // only in this object for unbind.
        view = Utils.findRequiredView(source, R.id.unpack_close, "method 'clickClose1'");
        unpackCloseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                NBSActionInstrumentation.onClickEventEnter(p0);
                target.clickClose1();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        view = Utils.findRequiredView(source, R.id.pack_close, "method 'clickClose2'");
        packCloseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                NBSActionInstrumentation.onClickEventEnter(p0);
                target.clickClose2();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        view = Utils.findRequiredView(source, R.id.overdue_close, "method 'clickClose3'");
        overdueCloseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                NBSActionInstrumentation.onClickEventEnter(p0);
                target.clickClose3();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        view = Utils.findRequiredView(source, R.id.unpack_sticker, "method 'clickSticker'");
        unpackStickerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                NBSActionInstrumentation.onClickEventEnter(p0);
                target.clickSticker();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        view = Utils.findRequiredView(source, R.id.unpack_read, "method 'clickUnPackRead'");
        unpackReadView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                NBSActionInstrumentation.onClickEventEnter(p0);
                target.clickUnPackRead();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        view = Utils.findRequiredView(source, R.id.pack_read, "method 'clickPackRead'");
        packReadView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                NBSActionInstrumentation.onClickEventEnter(p0);
                target.clickPackRead();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // The string is resolved from the source view's context resources when the binding is
        // created.
        target.lm_luckymoney = source.getContext().getResources().getString(R.string.lm_luckymoney);
    }

    @Override
    @CallSuper
    public void unbind() {
        // The local copy lets the fields be cleared after this.target is nulled. A second call
        // finds null and throws IllegalStateException.
        UnPackActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // After this, the activity's view fields are null. Any later refreshView call would hit a
        // NullPointerException.
        target.unpack_main_layout = null;
        target.unpack_layout = null;
        target.overdue_layout = null;
        target.unpack_who = null;
        target.unpack_name = null;
        target.unpack_type = null;
        target.unpack_greeting = null;
        target.pack_layout = null;
        target.pack_who = null;
        target.overdue_who = null;
        target.pack_name = null;
        target.overdue_name = null;
        target.pack_message = null;

        // Each click listener is detached before its reference is dropped, so the views stop
        // calling into the activity.
        unpackMainLayoutView.setOnClickListener(null);
        unpackMainLayoutView = null;

        unpackCloseView.setOnClickListener(null);
        unpackCloseView = null;
        packCloseView.setOnClickListener(null);
        packCloseView = null;
        overdueCloseView.setOnClickListener(null);
        overdueCloseView = null;
        unpackStickerView.setOnClickListener(null);
        unpackStickerView = null;
        unpackReadView.setOnClickListener(null);
        unpackReadView = null;
        packReadView.setOnClickListener(null);
        packReadView = null;
    }
}
