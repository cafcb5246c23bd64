package com.drarezo.widget.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A sheet of options at the bottom of the screen, with a cancel row. Its rows come from an
 * adapter (usually a {@link ListAdapter} showing each item's toString).
 */
public class McActionSheet extends DialogFragment {
    public static final String TAG = "McActionSheet";

    public interface OnItemClickListener<T> {
        void onItemClick(McActionSheet sheet, ItemHolder holder, T item);
    }

    /** A row: its text view is {@code option}. */
    public static class ItemHolder extends RecyclerView.ViewHolder {
        public final TextView option;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            View v = itemView.findViewById(com.branoro.connect.R.id.option);
            option = v instanceof TextView ? (TextView) v : itemView instanceof TextView ? (TextView) itemView : null;
        }
    }

    /** Rows of items shown by their toString; a click goes to the listener and closes the sheet. */
    public static class ListAdapter<T> extends RecyclerView.Adapter<ItemHolder> {
        private final List<T> items;
        private OnItemClickListener<T> onItemClickListener;
        McActionSheet sheet;

        public ListAdapter(T[] items) {
            this(new ArrayList<>(Arrays.asList(items)));
        }

        public ListAdapter(List<T> items) {
            this.items = items;
        }

        public OnItemClickListener<T> getOnItemClickListener() {
            return onItemClickListener;
        }

        public void setOnItemClickListener(OnItemClickListener<T> listener) {
            this.onItemClickListener = listener;
        }

        public T getItem(int position) {
            return items.get(position);
        }

        @NonNull
        @Override
        public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(com.branoro.connect.R.layout.infra_action_sheet_item, parent, false);
            return new ItemHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
            final T item = items.get(position);
            holder.option.setText(String.valueOf(item));
            holder.itemView.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(sheet, holder, item);
                }
                if (sheet != null) {
                    sheet.dismissAllowingStateLoss();
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    public static class Builder {
        private RecyclerView.Adapter<?> adapter;

        public Builder setAdapter(RecyclerView.Adapter<?> adapter) {
            this.adapter = adapter;
            return this;
        }

        public McActionSheet build() {
            McActionSheet sheet = new McActionSheet();
            sheet.adapter = adapter;
            if (adapter instanceof ListAdapter) {
                ((ListAdapter<?>) adapter).sheet = sheet;
            }
            return sheet;
        }
    }

    private RecyclerView.Adapter<?> adapter;

    public RecyclerView.Adapter<?> getAdapter() {
        return adapter;
    }

    public void show(@NonNull FragmentManager manager) {
        show(manager, TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(com.branoro.connect.R.layout.infra_action_sheet, container, false);
        RecyclerView list = root.findViewById(com.branoro.connect.R.id.action_sheet_list);
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        if (adapter != null) {
            list.setAdapter(adapter);
        } else {
            dismissAllowingStateLoss();
        }
        root.findViewById(com.branoro.connect.R.id.action_sheet_cancel).setOnClickListener(v -> dismissAllowingStateLoss());
        return root;
    }

    private DialogInterface.OnDismissListener onDismissListener;

    /** Told when the sheet closes, whichever way. */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        onDismissListener = listener;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }
}
