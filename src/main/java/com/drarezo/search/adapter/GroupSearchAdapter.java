/*
 * Shows group chat search results as recycler rows. Each row has an avatar, a keyword-highlighted
 * name plus member count, a department-group mark, an optional keyword line and a star. Item rows
 * use the group layout; title and footer texts are group-specific, and other view types go to
 * BaseSearchAdapter. Row and checkbox clicks share one handler that uses the inherited chooseHost
 * and listener to toggle multi-selection, report a single selection, or report a plain click with
 * the raw TeamInfo.
 */
package com.drarezo.search.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.contacts.choose.item.GroupSelectedItem;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.util.StringUtils;
import com.drarezo.widget.McCheckBox;
import com.branoro.connect.R;
import com.branoro.glide.GlideUtil;
import com.branoro.utils.DepartGroupMarkHelper;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.search.SearchTabContract;

import java.util.List;
import java.util.Locale;

@NBSInstrumented
public class GroupSearchAdapter extends BaseSearchAdapter<TeamInfo> {

    public GroupSearchAdapter(List<TeamInfo> data, @NonNull SearchTabContract contract) {
        super(data, contract);
    }

    @Override
    public void onBindFooterHolder(@NonNull FooterHolder holder, int position) {
        super.onBindFooterHolder(holder, position);
        // Set after the base binding, so it takes precedence over any text the base call put on
        // description.
        holder.description.setText(R.string.p_search_view_more_group);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // 1 is the item view type
        if (viewType == 1) {
            return new ItemHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.p_search_recycler_item_group, viewGroup, false));
        }
        return super.onCreateViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindItemHolder(@NonNull BaseSearchAdapter.ItemHolder itemHolder, int position) {
        final ItemHolder holder = (ItemHolder) itemHolder;
        final TeamInfo item = getItem(position);
        GlideUtil.loadGroupHead(holder.avatar, item);
        holder.name.setText(item.getName());
        holder.name.setText(StringUtils.setKeywordColor(holder.itemView.getContext(), item.getName(), getKeyword(), com.exmidea.R.color.A06));//高亮显示
        // A group named Team with getMember_num() 8 reads Team(8), with the number formatted for
        // the default locale.
        holder.name.append(String.format(Locale.getDefault(), "(%d)", item.getMember_num()));

        // The department-group mark is applied to the name only after its text and count are set.
        DepartGroupMarkHelper.setDepartMark(holder.name, item.isDepartGroup());

        // Built only when selection is allowed; when it is not, clicks take the onItemClick path
        // and never read it.
        final GroupSelectedItem selectedItem = chooseHost.selectable() ? new GroupSelectedItem(item) : null;

        if (chooseHost.isMultiple()) {
            holder.checkbox.setVisibility(View.VISIBLE);
            chooseHost.updateCheckBox(holder.checkbox, selectedItem);
        } else {
            holder.checkbox.setVisibility(View.GONE);
        }

        // A non-null tag under tag1 shows the description line, filled from a format string with
        // the keyword, which is then highlighted inside it. Rows without the tag hide the line so
        // a recycled row does not keep old text.
        if (item.getTag(com.branoro.news.R.id.tag1) != null) {
            holder.description.setVisibility(View.VISIBLE);
            String text = holder.description.getContext().getString(R.string.p_search_relative_group_member_format, getKeyword());
            holder.description.setText(StringUtils.setKeywordColor(holder.itemView.getContext(), text, getKeyword(), com.exmidea.R.color.A06));
        } else {
            holder.description.setVisibility(View.GONE);
        }
        holder.checkbox.setOnClickListener(v -> holder.itemView.performClick());
        holder.itemView.setOnClickListener(v -> {
            if (chooseHost.selectable()) {
                if (chooseHost.isMultiple()) {
                    // checkSelected gates the toggle; when it passes, the checkbox is set against
                    // current membership in the selected set and the listener gets the new state.
                    // In single mode the listener is told only when checkSelected passes.
                    if (chooseHost.checkSelected(selectedItem)) {
                        if (chooseHost.getSelectedItemSet().contains(selectedItem)) {
                            holder.checkbox.setChecked(false);
                        } else {
                            holder.checkbox.setChecked(true);
                        }
                        if (listener != null) {
                            listener.onItemChecked(holder, selectedItem, holder.checkbox.isChecked());
                        }
                    }
                } else {
                    if (listener != null) {
                        if (chooseHost.checkSelected(selectedItem)) {
                            listener.onItemSelected(holder, selectedItem);
                        }
                    }
                }
            } else {
                if (listener != null) {
                    listener.onItemClick(holder, item);
                }
            }
        });
        // The untagged getTag() must hold a Boolean; only true shows the star, while null or false
        // hides it.
        holder.star.setVisibility(item.getTag() != null && ((Boolean) item.getTag()) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBindTitleHolder(@NonNull TitleHolder holder, int position) {
        holder.title.setText(R.string.p_search_tab_group_chat);
    }

    public static class ItemHolder extends BaseSearchAdapter.ItemHolder {
        @BindView(com.branoro.wrap.R.id.avatar)
        public ImageView avatar;
        @BindView(com.branoro.wrap.R.id.name)
        public TextView name;
        @BindView(com.exmidea.R.id.checkbox)
        public McCheckBox checkbox;
        @BindView(R.id.img_star)
        public View star;
        @BindView(com.exmidea.R.id.description)
        public TextView description;

        public ItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // The checkbox must not flip on its own, since the row handler sets its state from the
            // selected set.
            checkbox.enableToggleOnClick(false);
        }
    }
}
