/*
 * Puts one header row in front of any number of RecyclerView adapters by building a MergeAdapter
 * whose first child is a HeaderViewAdapter. Both constructors prepend the header before calling
 * super, so the header sits at index 0 of the merged list, and the headerViewAdapter field depends
 * on that. The header is either inflated from a layout resource or supplied as a ready-made view,
 * which is detached from any old parent before reuse. Showing or hiding goes through setVisible,
 * which flips the header's item count between 1 and 0 and notifies RecyclerView of the insert or
 * removal.
 */
package com.branoro.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarezo.widget.adapter.MergeAdapter;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

public class HeaderAdapter extends MergeAdapter {
    /**
     * Java runs this initializer after super(...) returns, so it reads the merged adapters. Index
     * 0 is the header only while getAdapters() keeps the order that was passed to super.
     */
    public HeaderViewAdapter headerViewAdapter = (HeaderViewAdapter) getAdapters()[0];

    public HeaderAdapter(@LayoutRes int layoutRes, RecyclerView.Adapter<?>... adapters) {
        super(prependAdapter(adapters, new HeaderViewAdapter(layoutRes)));
    }

    /**
     * Returns a new array one longer than the input, with the given adapter first. For [A, B] it
     * returns [header, A, B], and with no adapters it returns just [header]. A null array throws
     * NullPointerException at adapters.length.
     */
    public static RecyclerView.Adapter<?>[] prependAdapter(RecyclerView.Adapter<?>[] adapters, RecyclerView.Adapter<?> adapter) {
        RecyclerView.Adapter<?>[] tempAdapters = new RecyclerView.Adapter<?>[adapters.length+1];
        tempAdapters[0] = adapter;
        System.arraycopy(adapters, 0, tempAdapters, 1, adapters.length);
        return tempAdapters;
    }

    public HeaderViewAdapter getHeaderViewAdapter() {
        return headerViewAdapter;
    }

    public void setHeaderVisible(boolean visible) {
        headerViewAdapter.setVisible(visible);
    }

    public HeaderAdapter(View headerView, RecyclerView.Adapter<?>... adapters) {
        super(prependAdapter(adapters, new HeaderViewAdapter(headerView)));

    }

    @NBSInstrumented
    public static class HeaderViewAdapter extends RecyclerView.Adapter implements MergeAdapter.Call {
        public View headerView;
        /**
         * -1 marks that no layout was given; the value is read only when headerView is null.
         */
        public int layoutRes = -1;
        public OnItemClickListener onItemClickListener;
        public boolean visible = true;

        public HeaderViewAdapter(@LayoutRes int layoutRes) {
            this.layoutRes = layoutRes;
        }

        @Override
        public void clear() {
            setVisible(false);
        }

        public HeaderViewAdapter(View headerView){
            this.headerView = headerView;
        }

        @Override
        public int getItemCount() {
            return visible ? 1 : 0;
        }

        public View getHeaderView() {
            return headerView;
        }

        @Override
        public long getItemId(int position) {
            // The single header row always reports this one fixed id.
            return Integer.MAX_VALUE;
        }

        public void bindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.itemView.setVisibility(visible ? View.VISIBLE:View.INVISIBLE);
            // The listener is attached only if it was set before binding. The inner check reads
            // the field again at click time, so clearing it later stops the calls.
            if (onItemClickListener != null) {
                holder.itemView.setOnClickListener(v->{
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if(onItemClickListener != null){
                        onItemClickListener.onItemClick(holder.itemView);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                });
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            NBSActionInstrumentation.setRowTagForList(holder, position);
            bindViewHolder((ViewHolder) holder, position);
        }

        @Override
        @NonNull
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // A View can have only one parent. A supplied header still attached elsewhere is
            // therefore removed first; otherwise adding it to the RecyclerView throws
            // IllegalStateException.
            if (this.headerView != null && this.headerView.getParent() instanceof ViewGroup) {
                ((ViewGroup) this.headerView.getParent()).removeView(this.headerView);
            }
            return new ViewHolder(
                    this.headerView == null ?
                            LayoutInflater.from(parent.getContext()).inflate(this.layoutRes, parent, false) :
                            this.headerView);
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        public void setVisible(boolean visible) {
            // Notifying only on a real change keeps the counts in step. Going from hidden to shown
            // moves getItemCount from 0 to 1, which matches one insert at position 0.
            if (this.visible != visible) {
                this.visible = visible;
                if (visible) {
                    notifyItemInserted(0);
                } else {
                    notifyItemRemoved(0);
                }
            }
        }


        public static class ViewHolder extends RecyclerView.ViewHolder {
            public ViewHolder(View itemView) {
                super(itemView);
            }
        }

    }

    public interface OnItemClickListener {
        void onItemClick(View view);
    }


}
