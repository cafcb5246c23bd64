/*
 * Shows the path of departments as a row of titles: nodes holds the path from the root to the
 * current department, addNode appends a level, remove trims back to a tapped level, and a tap
 * reports the node and its adapter position to OnTitleClickListener. Each bind styles a title by
 * its place: the first has no arrow and a left margin, the last is marked current with a visible
 * line and its own text color. Since styling depends on which title is last, addNode and remove
 * also rebind the title that loses or gains that place.
 */
package com.drarezo.contacts.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarezo.util.SizeUtils;
import com.branoro.connect.R;
import com.branoro.model.OrganizationDepart;
import com.branoro.model.OrganizationNode;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 部门标题adapter
 *
 */
@NBSInstrumented
@SuppressWarnings("rawtypes")
public class OrganizationTitleAdapter extends RecyclerView.Adapter {

    public List<OrganizationNode> nodes = new ArrayList<>();
    public OnTitleClickListener titleClickListener;

    public List<OrganizationNode> getData() {
        return nodes;
    }

    @Override
    public int getItemCount() {
        return nodes.size();
    }

    /**
     * With two nodes, the new one goes in at index 2 and index 1 is rebound so it loses the
     * current styling.
     */
    public void addNode(OrganizationDepart depart) {
        int index = nodes.size();
        nodes.add(depart);
        notifyItemInserted(index);
        notifyItemChanged(index - 1);
    }

    /**
     * No notify call follows, so the caller must refresh the view.
     */
    public void clearNodes() {
        nodes.clear();
    }

    public OrganizationNode getNode(int index) {
        // Out-of-range indexes, negative ones included, return null instead of throwing.
        if (index < nodes.size() && index > -1) {
            return nodes.get(index);
        }
        return null;
    }
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        NBSActionInstrumentation.setRowTagForList(holder, position);
        bindTitle((ViewHolder) holder, position);
    }

    public void bindTitle(final ViewHolder holder, final int position) {
        final OrganizationNode node = nodes.get(position);
        // An empty name falls back to a string resource.
        if (TextUtils.isEmpty(node.getName())) {
            holder.titleView.setText(holder.itemView.getContext().getString(R.string.midea));
        } else {
            holder.titleView.setText(node.getName());
        }
        boolean isCurrentNode = getItemCount() - 1 == position;
        partLayout(position, isCurrentNode, holder);
        holder.itemView.setOnClickListener(v -> {
            NBSActionInstrumentation.onClickEventEnter(v);
            if (titleClickListener != null) {
                // The position is read at click time, not taken from the bind, so rows that moved
                // since binding report their current index.
                titleClickListener.onTitleClick(v, holder.getAdapterPosition(), node);
            }
            NBSActionInstrumentation.onClickEventExit();
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_organization_title_list_item, parent, false);

        // Replaces the inflated layout params: width wraps the title, height fills the parent.
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ViewHolder holder = new ViewHolder(contentView);
        return holder;
    }

    public void remove(int position) {
        // Keeps nodes 0 through position. With five nodes and position 1, count is 3, rows 2 to 4
        // are reported removed and row 1 is rebound as the new current node. Nothing happens with
        // one node or when position is already the last.
        if (nodes.size() > 1 && position != nodes.size() - 1) {
            int count = nodes.size() - 1 - position;
            nodes = nodes.subList(0, position + 1);
            notifyItemRangeRemoved(position + 1, count);
            notifyItemChanged(position);
        }
    }

    /**
     * Copies into the existing list without notifying, so the caller must refresh the view.
     */
    public void setNodes(Collection<OrganizationNode> newNodes) {
        nodes.clear();
        if (newNodes != null) {
            nodes.addAll(newNodes);
        }
    }

    public void setTitleClickListener(OnTitleClickListener titleClickListener) {
        this.titleClickListener = titleClickListener;
    }

    private void partLayout(int position, boolean isCurrentNode, ViewHolder holder) {
        holder.arrowView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.titleView.getLayoutParams();
        // Only the first title gets a 15dp left margin; the rest sit right after their arrow.
        layoutParams.leftMargin = SizeUtils.dp2px(holder.titleView.getContext(), position == 0 ? 15 : 0);
        holder.titleView.setLayoutParams(layoutParams);
        holder.lineView.setVisibility(isCurrentNode ? View.VISIBLE : View.GONE);
        // The current node and the other nodes each get a fixed ARGB text color.
        int color = isCurrentNode ? 0xFF1897F2 : 0xFF6C7880;
        holder.titleView.setTextColor(color);
    }

    public interface OnTitleClickListener {
        void onTitleClick(View v, int position, OrganizationNode titleNode);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public View arrowView;
        public View lineView;

        public ViewHolder(View view) {
            super(view);
            // Views are found once per holder and reused by every later bind.
            titleView = (TextView) view.findViewById(com.branoro.wrap.R.id.title_tv);
            arrowView = view.findViewById(com.branoro.wrap.R.id.arrow);
            lineView = view.findViewById(R.id.line);
        }
    }
}
