/*
 * Lists OrganizationNode titles, one RecyclerView row each, with an arrow on every title but the
 * first and a line only on the last. The adapter owns the list; setData and clearData replace or
 * empty it without notifying, so callers must refresh the RecyclerView themselves. Clicks go from
 * each ViewHolder to the adapter's listener, with the position read at click time.
 */
package com.branoro.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branoro.connect.R;
import com.branoro.model.OrganizationNode;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 通讯录组织标题显示
 */
@NBSInstrumented
public class OrganizationTitleAdapterHolder  extends RecyclerView.Adapter{
    public Context context;
    /**
     * The same list instance lasts for the adapter's lifetime. getData hands it out live, so
     * outside edits show up at the next bind.
     */
    public List<OrganizationNode> nodes;
    public OnItemClickListener onItemClickListener;

    public OrganizationTitleAdapterHolder(Context context) {
        this.context = context;
        this.nodes = new ArrayList<>();
    }

    public List<OrganizationNode> getData() {
        return nodes;
    }

    @Override
    public int getItemCount() {
        return nodes.size();
    }

    @Override
    public OrganizationTitleAdapterHolder.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_organization_title_list_item, parent, false);
        // Replaces the inflated params: the width wraps the title and the height fills the parent.
        item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new ViewHolder(item);
    }


    /**
     * Copies the given nodes into the existing list, and a null argument just empties it. No
     * notify call is made here.
     */
    public void setData(Collection<OrganizationNode> nodes) {
        this.nodes.clear();
        if (nodes != null) {
            this.nodes.addAll(nodes);
        }
    }

    public void clearData() {
        this.nodes.clear();
    }

    /**
     * A blank name falls back to the string resource R.string.midea. With three nodes, position 0
     * shows no arrow and no line, position 1 shows an arrow, and position 2 shows an arrow and the
     * line.
     */
    public void bindViewHolder(OrganizationTitleAdapterHolder.ViewHolder holder, int position) {
        OrganizationNode node = this.nodes.get(position);
        if (node != null) {
            if(TextUtils.isEmpty(node.getName())){
                holder.titleView.setText(context.getString(R.string.midea));
            }else {
                holder.titleView.setText(node.getName());
            }
            boolean last = false;
            if(getItemCount()-1 == position){
                last = true;
            }
            if(position == 0){
                holder.arrowView.setVisibility(View.GONE);
            }else{
                holder.arrowView.setVisibility(View.VISIBLE);
            }
            holder.lineView.setVisibility(last?View.VISIBLE:View.GONE);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public View arrowView;
        public TextView titleView;
        public View lineView;

        public ViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(com.branoro.wrap.R.id.title_tv);
            arrowView = itemView.findViewById(com.branoro.wrap.R.id.arrow);
            lineView = itemView.findViewById(R.id.line);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    // The listener is looked up on each click, so one set after the holder was
                    // created still receives the event. getAdapterPosition can be
                    // RecyclerView.NO_POSITION (-1) while an update is pending.
                    if (getOnItemClickListener(OrganizationTitleAdapterHolder.this) != null) {
                        getOnItemClickListener(OrganizationTitleAdapterHolder.this).onItemClick(v, getAdapterPosition());
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }


    public static OnItemClickListener getOnItemClickListener(OrganizationTitleAdapterHolder adapter) {
        return adapter.onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
    /**
     * item的点击事件对外监听
     */
    public interface OnItemClickListener {
        /**
         * view:视图
         * position:当前位置的位置
         */
        void onItemClick(View v, int position);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NBSActionInstrumentation.setRowTagForList(holder, position);
        // The cast holds because onCreateViewHolder only ever creates this inner ViewHolder.
        bindViewHolder((ViewHolder) holder, position);
    }
}
