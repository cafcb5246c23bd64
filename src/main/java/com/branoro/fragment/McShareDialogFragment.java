package com.branoro.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.branoro.connect.R;

import java.util.ArrayList;

/**
 * The share sheet of the group screens: one row per target (forward in the app, WeChat, QQ, Qzone,
 * Moments); a tap hands the target to the listener and closes the sheet.
 */
public class McShareDialogFragment extends DialogFragment {
    private static final String ARG_TYPES = "types";

    public enum Type {
        Mission(R.string.p_session_share_mission),
        WeChat(R.string.share_weixin),
        QQ(R.string.share_qq),
        QZone(R.string.share_qzone),
        Moments(R.string.share_weixin_circle);

        public final int label;

        Type(int label) {
            this.label = label;
        }
    }

    public interface OnShareListener {
        void onShare(Type type);
    }

    private OnShareListener onShareListener;

    /** The sheet with the given targets, in that order; with none given, all of them. */
    public static McShareDialogFragment newInstance(Type... types) {
        ArrayList<String> names = new ArrayList<>();
        for (Type type : types.length == 0 ? Type.values() : types) {
            names.add(type.name());
        }
        Bundle args = new Bundle();
        args.putStringArrayList(ARG_TYPES, names);
        McShareDialogFragment fragment = new McShareDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnShareListener(OnShareListener onShareListener) {
        this.onShareListener = onShareListener;
    }

    public void show(FragmentManager manager) {
        show(manager, McShareDialogFragment.class.getSimpleName());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        LinearLayout rows = new LinearLayout(requireContext());
        rows.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (String name : requireArguments().getStringArrayList(ARG_TYPES)) {
            Type type = Type.valueOf(name);
            TextView row = new TextView(requireContext());
            row.setText(type.label);
            row.setGravity(Gravity.CENTER);
            row.setPadding(padding, padding, padding, padding);
            row.setOnClickListener(v -> {
                dismiss();
                if (onShareListener != null) {
                    onShareListener.onShare(type);
                }
            });
            rows.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        dialog.setContentView(rows);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }
        return dialog;
    }
}
