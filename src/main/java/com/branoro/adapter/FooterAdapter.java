/*
 * Builds a merged RecyclerView adapter that shows the given adapters followed by a footer section.
 * appendAdapter copies the caller's adapters into a new array one slot longer, with the footer
 * adapter in the last slot, and each constructor reads that slot back so the setters here can
 * forward to it. The footer section has one real footer row followed by itemCount placeholder
 * rows, and hiding it removes every row of the section.
 */
package com.branoro.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarezo.widget.adapter.MergeAdapter;
import com.branoro.adapter.holder.FooterHolder;
import com.branoro.connect.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

public class FooterAdapter extends MergeAdapter {
    public FooterViewAdapter footerViewAdapter;

    public FooterAdapter(@LayoutRes int footerLayout, RecyclerView.Adapter<?>... adapters) {
        super(appendAdapter(adapters, new FooterViewAdapter(footerLayout)));
        // The footer was appended last, so the last merged adapter is the FooterViewAdapter
        // created above and the cast holds.
        footerViewAdapter = (FooterViewAdapter) getAdapters()[getAdapters().length - 1];
    }

    public FooterAdapter(View footerView, RecyclerView.Adapter<?>... adapters) {
        super(appendAdapter(adapters, new FooterViewAdapter(footerView)));
        footerViewAdapter = (FooterViewAdapter) getAdapters()[getAdapters().length - 1];
    }

    public static RecyclerView.Adapter<?>[] appendAdapter(RecyclerView.Adapter<?>[] adapters, RecyclerView.Adapter<?> adapter) {
        // The caller's array is left unchanged; an empty array yields a one-element array holding
        // only the footer.
        RecyclerView.Adapter<?>[] results = new RecyclerView.Adapter[adapters.length + 1];
        System.arraycopy(adapters, 0, results, 0, adapters.length);
        results[adapters.length] = adapter;
        return results;
    }

    public void setFooterCount(int count) {
        footerViewAdapter.setItemCount(count);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        footerViewAdapter.setOnItemClickListener(onItemClickListener);
    }

    public void setOnBindFooterListener(OnBindFooterListener onBindFooterListener) {
        footerViewAdapter.setOnBindFooterListener(onBindFooterListener);
    }

    public void setFooterVisible(boolean visible) {
        footerViewAdapter.setFooterVisible(visible);
    }

    public interface OnBindFooterListener {
        void onBind(View view);
    }

    public interface OnItemClickListener {
        void onItemClick(View view);
    }

    @NBSInstrumented
    public static class FooterViewAdapter extends RecyclerView.Adapter implements MergeAdapter.Call {
        public static final int VIEW_TYPE_FOOTER = 1;
        public static final int VIEW_TYPE_PLACEHOLDER = -1;
        public View customView;
        /**
         * Stays -1 when a custom view is supplied; onCreateViewHolder then uses that view instead
         * of inflating.
         */
        public int layoutRes = -1;
        /**
         * Number of placeholder rows after the footer, not the total row count.
         */
        public int itemCount;
        public boolean visible = true;
        public OnItemClickListener onItemClickListener;
        public OnBindFooterListener onBindFooterListener;

        public FooterViewAdapter(@LayoutRes int layoutRes) {
            this.layoutRes = layoutRes;
            setHasStableIds(true);
        }

        public FooterViewAdapter(View customView) {
            this.customView = customView;
        }

        @Override
        public int getItemViewType(int position) {
            return position > 0 ? VIEW_TYPE_PLACEHOLDER : VIEW_TYPE_FOOTER;
        }

        @Override
        public long getItemId(int position) {
            // Every row in this section reports the same id.
            return Integer.MIN_VALUE;
        }

        @Override
        public void clear() {
            // Clearing through MergeAdapter.Call hides the section rather than changing itemCount.
            setFooterVisible(false);
        }

        @Override
        public int getItemCount() {
            // The extra one is the footer row: with itemCount 2 the section has 3 rows, the footer
            // at 0 and placeholders at 1 and 2, and it has none while hidden.
            int count = itemCount + 1;
            return visible ? count : 0;
        }

        public void bindFooterHolder(@NonNull final FooterHolder holder, int position) {
            // The click handler and bind callback are attached only to the footer row; placeholder
            // rows are bound as GONE.
            if (position == 0) {
                holder.itemView.setVisibility(View.VISIBLE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        if (onItemClickListener != null) {
                            // The listener field is read at click time, so a listener set after
                            // binding still receives clicks.
                            onItemClickListener.onItemClick(holder.itemView);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                if (onBindFooterListener != null) {
                    onBindFooterListener.onBind(holder.itemView);
                }
            } else {
                holder.itemView.setVisibility(View.GONE);
            }
        }

        @NonNull
        @Override
        public FooterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Placeholder rows inflate the placeholder layout, whatever footer layout or view was
            // supplied.
            if (viewType == VIEW_TYPE_PLACEHOLDER)
                return new FooterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_adapter_app_placeholder, parent, false));
            // A supplied custom view becomes the holder's itemView as is, so the same View
            // instance is used for each footer holder created.
            return new FooterHolder(customView == null ? LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false) : customView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            NBSActionInstrumentation.setRowTagForList(holder, position);
            bindFooterHolder((FooterHolder) holder, position);
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            // Casts to FooterHolder and calls the typed overload, which only forwards to the base
            // implementation.
            onViewAttachedToWindow((FooterHolder) holder);
        }

        public void setItemCount(int itemCount) {
            this.itemCount = itemCount;
            notifyDataSetChanged();
        }

        public void setOnBindFooterListener(OnBindFooterListener onBindFooterListener) {
            this.onBindFooterListener = onBindFooterListener;
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        public void setFooterVisible(boolean visible) {
            // Notifies only when the flag actually changes, so repeated calls with the same value
            // cause no refresh.
            if (this.visible != visible) {
                this.visible = visible;
                notifyDataSetChanged();
            }
        }

        public void onViewAttachedToWindow(@NonNull FooterHolder holder) {
            super.onViewAttachedToWindow(holder);
        }
    }
}
