/*
 * Shows greetings in a RecyclerView, and each row pairs a type text with a name text taken from
 * two parallel arrays at the same index. setData replaces both arrays and refreshes the whole
 * list. A click on a row reports that row's type, name and current position to the listener, if
 * one is set.
 */
package com.branoro.luckymoney.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.branoro.luckymoney.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class GreetListAdapter extends RecyclerView.Adapter {


    public String[] types;
    public String[] names;

    /**
     * types must have at least as many entries as names, because the item count comes from names
     * alone and binding reads types at the same index.
     */
    public void setData(@NonNull String[] types, @NonNull String[] names) {
        this.types = types;
        this.names = names;
        notifyDataSetChanged();
    }

    public OnItemClickListener onItemClickListener;

    @Override
    public int getItemCount() {
        // Before the first setData call, names is null and the list shows no rows.
        return names == null ? 0 : names.length;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        NBSActionInstrumentation.setRowTagForList(holder, position);
        // The cast holds because onCreateViewHolder builds only ItemViewHolder instances.
        bindItem((ItemViewHolder) holder, position);
    }

    public void bindItem(@NonNull final ItemViewHolder holder, final int position) {
        holder.nameView.setText(names[position]);
        holder.typeView.setText(types[position]);

        // Each bind replaces the row's listener, so a recycled row never reports the item it
        // showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                if (onItemClickListener != null) {
                    // The position is read at click time rather than taken from the bound value,
                    // so it follows moves after binding; it is -1 when the holder has no position,
                    // and the click is then ignored.
                    int adapterPosition = holder.getAdapterPosition();
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        onItemClickListener.onItemClick(types[adapterPosition], names[adapterPosition], adapterPosition);
                    }
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_lm_greet_list_item, parent, false));
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView typeView;
        public TextView nameView;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);

            // Both views are looked up once per holder and reused on every rebind.
            typeView = (TextView) itemView.findViewById(R.id.lm_greet_type);
            nameView = (TextView) itemView.findViewById(R.id.lm_greet_name);
        }
    }

    public interface OnItemClickListener {

        void onItemClick(String type, String name, int position);
    }


}
