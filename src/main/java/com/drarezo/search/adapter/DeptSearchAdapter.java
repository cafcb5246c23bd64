/*
 * Shows department search results as recycler rows, highlighting the search keyword in each name
 * and appending the member count. Row creation inflates the department layout for item rows and
 * hands every other view type to BaseSearchAdapter, whose title and footer holders get
 * department-specific texts here. Each bound row reads the inherited chooseHost to pick a checkbox
 * (multiple choice) or an arrow. Clicks from both the row and its checkbox go through one handler
 * that toggles the selection, reports a single selection, or reports a plain item click to the
 * inherited listener.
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

import com.drarezo.base.annotation.McAspect;
import com.drarezo.contacts.choose.item.DeptSelectedItem;
import com.drarezo.util.StringUtils;
import com.drarezo.widget.McCheckBox;
import com.branoro.connect.R;
import com.branoro.model.OrganizationDepart;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.search.SearchTabContract;

import java.util.List;
import java.util.Locale;

@NBSInstrumented
public class DeptSearchAdapter extends BaseSearchAdapter<OrganizationDepart> {
    public DeptSearchAdapter(List<OrganizationDepart> data, @NonNull SearchTabContract contract) {
        super(data, contract);
    }

    @Override
    public void onBindFooterHolder(@NonNull FooterHolder holder, int position) {
        super.onBindFooterHolder(holder, position);
        // Set after the base binding, so it takes precedence over any text the base call put on
        // description.
        holder.description.setText(R.string.p_search_view_more_dept);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // 1 is the item view type
        if (viewType == 1) {
            return new ItemHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.p_search_recycler_item_dept, viewGroup, false));
        }
        return super.onCreateViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindItemHolder(@NonNull BaseSearchAdapter.ItemHolder itemHolder, int position) {
        final ItemHolder holder = (ItemHolder) itemHolder;
        final OrganizationDepart item = getItem(position);
        holder.name.setText(item.getName());
        holder.name.setText(StringUtils.setKeywordColor(holder.itemView.getContext(), item.getName(), getKeyword(), com.exmidea.R.color.A06));//高亮显示
        // When enabled, a department named Sales with getEmpCount() 12 reads Sales(12), with the
        // number formatted for the default locale.
        if (isCountShown()) {
            holder.name.append(String.format(Locale.getDefault(), "(%d)", item.getEmpCount()));
        }
        // A selection wrapper is built only when the host allows selection; otherwise it stays
        // null and clicks take the plain onItemClick path with the raw department.
        final DeptSelectedItem selectedItem = chooseHost.selectable() ? new DeptSelectedItem(item) : null;

        // Both branches set checkbox and arrow visibility because rows are recycled and would
        // otherwise keep the state of a previous item.
        if (chooseHost.isMultiple()) {
            holder.checkbox.setVisibility(View.VISIBLE);
            holder.arrow.setVisibility(View.GONE);
            chooseHost.updateCheckBox(holder.checkbox, selectedItem);
        } else {
            holder.checkbox.setVisibility(View.GONE);
            holder.arrow.setVisibility(View.VISIBLE);
        }
        // Tapping the checkbox replays a row click, so both go through the single handler below.
        holder.checkbox.setOnClickListener(v -> holder.itemView.performClick());
        holder.itemView.setOnClickListener(v -> {
            if (chooseHost.selectable()) {
                if (chooseHost.isMultiple()) {
                    // checkSelected gates the change, and when it returns false nothing is toggled
                    // or reported. Otherwise the checkbox is set opposite to current membership in
                    // the selected set: an item already in the set becomes unchecked and
                    // onItemChecked receives false.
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
    }


    @McAspect
    private boolean isCountShown() {
        return true;
    }


    @Override
    public void onBindTitleHolder(@NonNull TitleHolder holder, int position) {
        holder.title.setText(R.string.p_search_tab_dept);

    }


    public static class ItemHolder extends BaseSearchAdapter.ItemHolder {
        @BindView(com.branoro.wrap.R.id.avatar)
        public ImageView avatar;
        @BindView(com.branoro.wrap.R.id.name)
        public TextView name;
        @BindView(com.branoro.wrap.R.id.arrow)
        public ImageView arrow;
        @BindView(com.exmidea.R.id.checkbox)
        public McCheckBox checkbox;

        public ItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // Turned off so the checkbox does not flip by itself; its state only changes in the
            // row click handler.
            checkbox.enableToggleOnClick(false);
        }
    }
}
