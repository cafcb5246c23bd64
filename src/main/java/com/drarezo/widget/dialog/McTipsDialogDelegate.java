package com.drarezo.widget.dialog;

import android.app.Dialog;
import android.content.Context;

import com.drarezo.base.TipsDialogDelegate;

/** The tips dialog whose views callers may reach (its text view is R.id.dialog_tip). */
public class McTipsDialogDelegate extends TipsDialogDelegate {
    public McTipsDialogDelegate(Context context) {
        super(context);
    }

    /** The dialog (made on first use). */
    public Dialog getDialog() {
        return ensureDialog();
    }
}
