/*
 * Shows app modules (ModuleInfo) in a search list by extending BaseSearchAdapter. View type 1
 * inflates a module row with an icon, a name with the keyword highlighted, and an add or open
 * button. Title and footer rows reuse the base binding and only swap in app-specific text. Taps on
 * an item go to the base class's listener.
 */
package com.drarezo.search.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.util.StringUtils;
import com.branoro.connect.R;
import com.branoro.glide.GlideUtil;
import com.branoro.map.sdk.model.ModuleInfo;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.search.SearchTabContract;

import java.util.List;

@NBSInstrumented
public class AppSearchAdapter extends BaseSearchAdapter<ModuleInfo> {

    public AppSearchAdapter(List<ModuleInfo> dataList, @NonNull SearchTabContract tabContract) {
        super(dataList, tabContract);
    }

    @Override
    public void onBindFooterHolder(@NonNull FooterHolder holder, int position) {
        // The base binding runs first; this override only replaces the footer text afterwards.
        super.onBindFooterHolder(holder, position);
        holder.description.setText(R.string.p_search_view_more_app);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only view type 1 is an item row here; every other type, such as title or footer, is
        // created by the base adapter.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.p_search_recycler_item_module, parent, false);
            return new ItemHolder(view);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindItemHolder(@NonNull BaseSearchAdapter.ItemHolder h, int position) {
        final ModuleInfo item = getItem(position);

        ItemHolder holder = (ItemHolder) h;
        GlideUtil.loadModuleIcon(holder.avatar, item.getIcon());
        // Matches of getKeyword() in the module name are coloured A06, using the row's context for
        // resources.
        holder.name.setText(StringUtils.setKeywordColor(holder.itemView.getContext(), item.getName(), getKeyword(), com.exmidea.R.color.A06));

        // The button reads "add" for modules not yet marked favourite and "open" for favourites.
        if (!item.isFavorite()) {
            holder.btnAdd.setText(R.string.add_app);
        } else {
            holder.btnAdd.setText(R.string.open_app);
        }
        // The listener is set again on every bind, so a recycled row always reports the item it
        // currently shows. It receives the base holder h and the item, and does nothing when no
        // listener is set.
        holder.itemView.setOnClickListener(v -> {
            NBSActionInstrumentation.onClickEventEnter(v);
            if (listener != null) {
                listener.onItemClick(h, item);
            }
            NBSActionInstrumentation.onClickEventExit();
        });
    }

    @Override
    public void onBindTitleHolder(@NonNull TitleHolder holder, int position) {
        super.onBindTitleHolder(holder, position);
        holder.title.setText(R.string.p_search_tab_app);
    }

    /**
     * The fields are filled by ButterKnife.bind in the constructor, so they can be used as soon as
     * onCreateViewHolder returns.
     */
    public static class ItemHolder extends BaseSearchAdapter.ItemHolder {
        @BindView(com.branoro.wrap.R.id.avatar)
        public ImageView avatar;
        @BindView(com.branoro.wrap.R.id.name)
        public TextView name;
        @BindView(R.id.btn_add)
        public Button btnAdd;

        public ItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
