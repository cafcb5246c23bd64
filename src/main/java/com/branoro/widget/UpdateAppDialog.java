/*
 * Builds an app-update prompt. Callers fill a Builder with a title, content, button texts,
 * listeners and a force flag, then call create(), which binds those values to a layout inflated in
 * the Builder's constructor and configures the dialog made there too. The force flag controls
 * every way of closing the dialog at once: it hides the cancel and close buttons, blocks outside
 * taps and cancellation, and consumes the back key. Each button handler dismisses the dialog
 * before any report or caller listener runs. Setters must be called before create(), since only
 * create() reads the fields.
 */
package com.branoro.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.branoro.connect.R;
import com.branoro.utils.RangersAppLogUtil;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * A thin AlertDialog subclass whose layout and behaviour are all applied by the nested Builder.
 */
public class UpdateAppDialog extends AlertDialog {
    public UpdateAppDialog(Context context) {
        super(context);
    }

    public UpdateAppDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Settings are held in public fields, and the view and dialog already exist when the Builder
     * is made, so create() configures and returns that same instance on every call instead of a
     * new one.
     */
    @NBSInstrumented
    public static class Builder {
        public UpdateAppDialog dialog;
        public View contentView;

        public boolean forceUpdate;

        public String title;
        public String content;
        public String positiveText, negativeText;
        public View.OnClickListener positiveListener, negativeListener;
        public DialogInterface.OnCancelListener cancelListener;

        public View customView;

        public Builder(Context context) {
            // The layout is inflated with no parent, so its root's XML layout params are not
            // applied; the view is attached to the dialog only later, by setView in create().
            contentView = LayoutInflater.from(context)
                    .inflate(R.layout.view_app_new_version_tip, null);
            dialog = new UpdateAppDialog(context, R.style.AppUpdateDialog);
        }

        public UpdateAppDialog create() {
            // The confirm handler dismisses the dialog, reports the tap through RangersAppLogUtil,
            // and then calls the caller's listener if one was set; the instrumentation enter and
            // exit calls bracket the whole handler.
            contentView.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view);
                    dialog.dismiss();
                    RangersAppLogUtil.updateNowBtnReport();
                    if (positiveListener != null)
                        positiveListener.onClick(view);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            // The cancel button is hidden when forceUpdate is true, so a mandatory update offers
            // no button to decline.
            contentView.findViewById(R.id.cancel_btn).setVisibility(forceUpdate ? View.GONE : View.VISIBLE);
            contentView.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view);
                    dialog.dismiss();
                    RangersAppLogUtil.updateCancelBtnReport();
                    if (negativeListener != null)
                        negativeListener.onClick(view);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            // The close button follows the same visibility rule and shares negativeListener with
            // cancel, but unlike cancel it sends no cancel report.
            contentView.findViewById(R.id.close_btn).setVisibility(!forceUpdate ? View.VISIBLE : View.GONE);
            contentView.findViewById(R.id.close_btn).setOnClickListener(view -> {
                NBSActionInstrumentation.onClickEventEnter(view);
                dialog.dismiss();
                if(negativeListener != null)
                    negativeListener.onClick(view);
                NBSActionInstrumentation.onClickEventExit();
            });
            // Title and content are set even when null, while the button labels below keep the
            // layout's own text unless a label was given.
            TextView titleTv = contentView.findViewById(R.id.title);
            titleTv.setText(title);

            TextView contentTv = contentView.findViewById(R.id.content);
            contentTv.setText(content);
            // ScrollingMovementMethod lets long content scroll inside the TextView instead of
            // being cut off.
            contentTv.setMovementMethod(ScrollingMovementMethod.getInstance());

            if (positiveText != null)
                ((Button) contentView.findViewById(R.id.ok_btn)).setText(positiveText);
            if (negativeText != null)
                ((Button) contentView.findViewById(R.id.cancel_btn)).setText(negativeText);

            dialog.setView(contentView);
            // The cancel listener runs only when the dialog is cancelled, for example by back or
            // an outside tap, and not on the buttons' dismiss calls; with forceUpdate, both of
            // those cancel routes are switched off just below.
            dialog.setOnCancelListener(cancelListener);
            dialog.setCanceledOnTouchOutside(!forceUpdate);
            dialog.setCancelable(!forceUpdate);
            if (forceUpdate) {
                // A mandatory update swallows the back key so the dialog stays open
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                        // This returns true for back events with repeat count 0, which covers both
                        // the press and the release of a single tap, and marks them handled;
                        // repeat events from a held key return false.
                        return keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0;
                    }
                });
            }
            // Replaces the window's default background with the dialog's own drawable.
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.mc_app_update_dialog_bg);
            return dialog;
        }

        public Builder setCustomView(View customView) {
            this.customView = customView;
            return this;
        }

        public Builder setForceUpdate(boolean forceUpdate) {
            this.forceUpdate = forceUpdate;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        /**
         * Passing null text keeps the layout's label, and a null listener still leaves the button
         * able to dismiss the dialog.
         */
        public Builder setNegativeButton(String text, View.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        /**
         * With null text the layout's label stays; the listener runs after the dismiss and the tap
         * report.
         */
        public Builder setPositiveButton(String text, View.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
    }

}
