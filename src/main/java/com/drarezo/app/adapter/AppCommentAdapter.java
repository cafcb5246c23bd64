/*
 * Shows a list of comments in a RecyclerView, optionally preceded by one header row that displays
 * a comment count. When hasHeader is set, adapter position 0 is the header and every comment sits
 * one position later. getItemCount, getItemViewType, getCommentAt and addComments all apply that
 * same one-row shift. The header is only counted while at least one comment exists, and its text
 * comes from commentCount, which is set apart from the list.
 */
package com.drarezo.app.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.drarezo.mam.model.Comment;
import com.drarezo.util.TimeUtil;
import com.branoro.adapter.holder.AppCommentHolder;
import com.branoro.adapter.holder.SearchResultHolder;
import com.branoro.connect.R;

import java.util.ArrayList;
import java.util.List;

public class AppCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<Comment> comments = new ArrayList<>();
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;
    public boolean hasHeader = false;
    /**
     * Shown in the header through the format string; kept apart from comments.size() and changed
     * only by setCommentCount.
     */
    public int commentCount;


    public AppCommentAdapter(){
        this.hasHeader = false;
    }

    public AppCommentAdapter(boolean hasHeader){
        this.hasHeader = hasHeader;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER){
            return new SearchResultHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_adapter_search_result_header, parent,false));
        }
        return new AppCommentHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_adapter_app_comment, parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header is told apart by holder class, which holds because onCreateViewHolder makes a
        // SearchResultHolder only for TYPE_HEADER.
        if (holder instanceof SearchResultHolder){
            ((SearchResultHolder) holder).tv_title.setText(holder.itemView.getContext().getString(R.string.comment_count_format,commentCount));
        }else {
            AppCommentHolder appCommentHolder = (AppCommentHolder) holder;
            Comment comment = getCommentAt(position);
            appCommentHolder.nameView.setText(comment.getModifiedUserName());
            appCommentHolder.commentView.setText(comment.getComment());
            appCommentHolder.timeView.setText(TimeUtil.transformMessageTime2(holder.itemView.getContext(), comment.getUpdateTime()));
        }
    }

    @Override
    public int getItemCount() {
        if (hasHeader) {
            // With a header, an empty list gives 0 rows rather than a lone header, and 3 comments
            // give 4 rows.
            return comments.size() == 0 ?0:comments.size() +1;
        }else {
            return comments.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && hasHeader){
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    public void addComments(List<Comment> comments) {
        // Start index is the old list size, shifted by one for the header; when the list was empty
        // the header appears too and is counted in the inserted range.
        int positionStart = hasHeader && !this.comments.isEmpty() ? this.comments.size() + 1 : this.comments.size();
        // Example: header on, list empty, 3 added gives start 0 and count 4 (header plus three); a
        // list of 5 with 3 added gives start 6 and count 3; adding an empty list to an empty one
        // inserts 0.
        int itemCount = hasHeader && this.comments.isEmpty() && !comments.isEmpty() ? comments.size() + 1 : comments.size();
        this.comments.addAll(comments);
        notifyItemRangeInserted(positionStart,itemCount);
    }

    public void setComments(List<Comment> comments) {
        // Keeps the caller's list object itself, so later addComments calls append to that same
        // list.
        this.comments = comments;
        notifyDataSetChanged();
    }

    private Comment getCommentAt(int position) {
        if (hasHeader){
            // Undoes the header shift, so position 1 maps to comments.get(0).
            return comments.get(position - 1);
        }
        return comments.get(position);
    }

    public void setCommentCount(int count) {
        // Does not notify; the header shows the new count only when it is next bound.
        this.commentCount = count;
    }
}
