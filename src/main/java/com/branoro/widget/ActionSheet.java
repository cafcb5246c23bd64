package com.branoro.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * A sheet of choices with a cancel button: a tap on a choice reports its index and item, closing
 * it reports whether it was cancelled.
 */
public class ActionSheet extends DialogFragment {

    public interface ActionSheetListener {
        void onOtherButtonClick(ActionSheet actionSheet, int index, ActionItem item);

        void onDismiss(ActionSheet actionSheet, boolean isCancel);
    }

    public static class ActionItem {
        public final int index;
        public final String title;

        public ActionItem(int index, String title) {
            this.index = index;
            this.title = title;
        }
    }

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context, fragmentManager);
    }

    public static class Builder {
        private final Context context;
        private final FragmentManager fragmentManager;
        private String cancelTitle;
        private String[] otherTitles = new String[0];
        private java.util.List<Integer> otherIcons;
        private boolean cancelableOnTouchOutside;
        private ActionSheetListener listener;

        Builder(Context context, FragmentManager fragmentManager) {
            this.context = context;
            this.fragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(@StringRes int title) {
            this.cancelTitle = context.getString(title);
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            this.otherTitles = titles;
            return this;
        }

        /** Icons shown before the choices, in the same order as the titles. */
        public Builder setOtherButtonIcons(java.util.List<Integer> icons) {
            this.otherIcons = icons;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            this.cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            this.listener = listener;
            return this;
        }

        public ActionSheet build() {
            ActionSheet sheet = new ActionSheet();
            sheet.cancelTitle = cancelTitle;
            sheet.otherTitles = otherTitles;
            sheet.otherIcons = otherIcons;
            sheet.cancelableOnTouchOutside = cancelableOnTouchOutside;
            sheet.listener = listener;
            sheet.fragmentManager = fragmentManager;
            return sheet;
        }
    }

    public String cancelTitle;
    public String[] otherTitles;
    public java.util.List<Integer> otherIcons;
    public boolean cancelableOnTouchOutside;
    public ActionSheetListener listener;
    public FragmentManager fragmentManager;
    private boolean cancelled = true;

    public void show() {
        show(fragmentManager, ActionSheet.class.getName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A sheet the system rebuilds has lost its titles and its caller's listener, so it closes
        // instead of coming back empty.
        if (savedInstanceState != null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DialogInterface.OnClickListener onClick = (dialog, which) -> {
            cancelled = false;
            if (listener != null) {
                listener.onOtherButtonClick(this, which, new ActionItem(which, otherTitles[which]));
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        if (otherIcons == null) {
            builder.setItems(otherTitles, onClick);
        } else {
            builder.setAdapter(new android.widget.ArrayAdapter<String>(requireContext(),
                    android.R.layout.select_dialog_item, android.R.id.text1, otherTitles) {
                @NonNull
                @Override
                public android.view.View getView(int position, android.view.View convertView, @NonNull android.view.ViewGroup parent) {
                    android.widget.TextView view = (android.widget.TextView) super.getView(position, convertView, parent);
                    int icon = position < otherIcons.size() ? otherIcons.get(position) : 0;
                    view.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
                    return view;
                }
            }, onClick);
        }
        if (cancelTitle != null) {
            builder.setNegativeButton(cancelTitle, null);
        }
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
        return dialog;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss(this, cancelled);
        }
    }
}
