package com.drarezo.widget.dialog;

import android.app.Dialog;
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
 * An action sheet at the bottom of the screen: a list of actions (any RecyclerView adapter,
 * usually a {@link ListAdapter}) above a cancel row. Built with {@link Builder} and shown with
 * {@link #show(FragmentManager)}.
 */
public class McActionSheet extends DialogFragment {
    public static final String TAG = "McActionSheet";

    public RecyclerView.Adapter<?> adapter;
    public RecyclerView list;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        list = new RecyclerView(requireContext());
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        if (adapter instanceof ListAdapter) {
            ((ListAdapter<?>) adapter).sheet = this;
        }
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView cancel = new TextView(requireContext());
        cancel.setText(android.R.string.cancel);
        cancel.setGravity(Gravity.CENTER);
        cancel.setPadding(0, 36, 0, 36);
        cancel.setOnClickListener(v -> dismissAllowingStateLoss());
        root.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    public void show(FragmentManager manager) {
        show(manager, TAG);
    }

    public RecyclerView.Adapter<?> getAdapter() {
        return adapter;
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
            return sheet;
        }
    }

    public interface OnItemClickListener<T> {
        void onItemClick(McActionSheet sheet, ItemHolder holder, T item);
    }

    /** A row of the sheet: one text. */
    public static class ItemHolder extends RecyclerView.ViewHolder {
        public final TextView text;

        public ItemHolder(View itemView) {
            super(itemView);
            text = itemView instanceof TextView ? (TextView) itemView : itemView.findViewById(android.R.id.text1);
        }
    }

    /** Rows showing the items' text; a tap calls the listener with the sheet and the item (the listener dismisses the sheet). */
    public static class ListAdapter<T> extends RecyclerView.Adapter<ItemHolder> {
        public final List<T> items;
        public OnItemClickListener<T> listener;
        public McActionSheet sheet;

        public ListAdapter(T[] items) {
            this.items = items == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(items));
        }

        public ListAdapter(List<T> items) {
            this.items = items == null ? new ArrayList<>() : new ArrayList<>(items);
        }

        public void setOnItemClickListener(OnItemClickListener<T> listener) {
            this.listener = listener;
        }

        public T getItem(int position) {
            return items.get(position);
        }

        @NonNull
        @Override
        public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
            ((TextView) view.findViewById(android.R.id.text1)).setGravity(Gravity.CENTER);
            return new ItemHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
            T item = items.get(position);
            holder.text.setText(String.valueOf(item));
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(sheet, holder, item);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
