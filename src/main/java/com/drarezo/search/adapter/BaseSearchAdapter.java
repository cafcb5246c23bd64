package com.drarezo.search.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.contacts.choose.item.SelectedItem;
import com.branoro.connect.R;

import app.search.SearchTabContract;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of one search tab. Built on a list (the tab's own page) it shows the rows only; built
 * without one (the tab's preview in the "all" page) it keeps its own rows and shows them under a
 * title row, with a "view more" footer that opens the tab.
 * Subclasses make the item holder for view type 1 and bind it; the title and footer are bound
 * here, through bindX -> onBindXViewHolder -> onBindXHolder, so a subclass may override any of them.
 */
public abstract class BaseSearchAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int VIEW_TYPE_TITLE = 0;
    public static final int VIEW_TYPE_ITEM = 1;
    public static final int VIEW_TYPE_FOOTER = 2;

    public final List<T> data;
    /** Preview mode: built without a list, it shows a title and a footer around its rows. */
    public final boolean converge;
    public boolean hideTitle = false;
    public final SearchTabContract contract;
    public final SearchTabContract chooseHost;
    public OnItemEventListener<T> listener;
    public OnItemEventListener<T> itemEventListener;
    public String keyword;

    public BaseSearchAdapter(@Nullable List<T> data, @NonNull SearchTabContract contract) {
        this.converge = data == null;
        this.data = data == null ? new ArrayList<>() : data;
        this.contract = contract;
        this.chooseHost = contract;
    }

    public void setOnItemEventListener(OnItemEventListener<T> listener) {
        this.listener = listener;
        this.itemEventListener = listener;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getSearchKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public void setData(List<T> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addData(List<T> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        int start = getItemCount();
        data.addAll(list);
        if (start == 0 || converge) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(start, list.size());
        }
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    private boolean showTitle() {
        return converge && !hideTitle && !data.isEmpty();
    }

    private boolean showFooter() {
        return converge && !data.isEmpty();
    }

    @Override
    public int getItemCount() {
        return data.size() + (showTitle() ? 1 : 0) + (showFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (showTitle() && position == 0) {
            return VIEW_TYPE_TITLE;
        }
        if (showFooter() && position == getItemCount() - 1) {
            return VIEW_TYPE_FOOTER;
        }
        return VIEW_TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_TYPE_TITLE) {
            return new TitleHolder(inflater.inflate(R.layout.p_search_recycler_item_title, parent, false));
        }
        return new FooterHolder(inflater.inflate(R.layout.p_search_recycler_item_footer, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case VIEW_TYPE_TITLE:
                bindTitle((TitleHolder) holder, position);
                break;
            case VIEW_TYPE_FOOTER:
                bindFooter((FooterHolder) holder, position);
                break;
            default:
                bindItem((ItemHolder) holder, showTitle() ? position - 1 : position);
                break;
        }
    }

    public void bindTitle(@NonNull TitleHolder holder, int position) {
        onBindTitleViewHolder(holder, position);
    }

    public void onBindTitleViewHolder(@NonNull TitleHolder holder, int position) {
        onBindTitleHolder(holder, position);
    }

    public void onBindTitleHolder(@NonNull TitleHolder holder, int position) {
    }

    public void bindFooter(@NonNull FooterHolder holder, int position) {
        onBindFooterViewHolder(holder, position);
    }

    public void onBindFooterViewHolder(@NonNull FooterHolder holder, int position) {
        onBindFooterHolder(holder, position);
    }

    /** "View more" asks the tab to open itself. */
    public void onBindFooterHolder(@NonNull FooterHolder holder, int position) {
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onTabChanged();
            }
        });
    }

    /** position is the row's index in the data. */
    public void bindItem(@NonNull ItemHolder holder, int position) {
        onBindItemViewHolder(holder, position);
    }

    public void onBindItemViewHolder(@NonNull ItemHolder holder, int position) {
        onBindItemHolder(holder, position);
    }

    public void onBindItemHolder(@NonNull ItemHolder holder, int position) {
    }

    /**
     * Row events. The adapters and the tabs name the same event in several ways; each name hands
     * on to the next, so a tab hears an event under whichever of its names it overrides.
     */
    public interface OnItemEventListener<T> {
        void onItemClick(ItemHolder holder, T item);

        default void onItemCheckChanged(ItemHolder holder, SelectedItem item, boolean checked) {
            onItemChecked(holder, item, checked);
        }

        default void onItemChecked(ItemHolder holder, SelectedItem item, boolean checked) {
            onItemCheckedChanged(holder, item, checked);
        }

        default void onItemCheckedChanged(ItemHolder holder, SelectedItem item, boolean checked) {
            onItemSelected(holder, item, checked);
        }

        default void onItemSelected(ItemHolder holder, SelectedItem item, boolean checked) {
        }

        default void onSingleSelect(ItemHolder holder, SelectedItem item) {
            onItemSelected(holder, item);
        }

        default void onItemSelected(ItemHolder holder, SelectedItem item) {
            onItemChosen(holder, item);
        }

        default void onItemChosen(ItemHolder holder, SelectedItem item) {
            onSelectedItemClick(holder, item);
        }

        default void onSelectedItemClick(ItemHolder holder, SelectedItem item) {
        }

        default void onTabChanged() {
            onMoreClick();
        }

        default void onMoreClick() {
        }
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public ItemHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public static class TitleHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.title)
        public TextView title;

        public TitleHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public static class FooterHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.icon)
        public ImageView icon;
        @BindView(com.exmidea.R.id.description)
        public TextView description;

        public FooterHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
