/*
 * Shows organisation users in search results and supports three modes chosen by chooseHost: plain
 * clicks, single selection, and multiple selection with checkboxes. Each item bind sets the
 * avatar, the linked-app icon, a name with the keyword highlighted, an optional subtitle and a
 * star. It then wires the checkbox, row and call-button clicks to the listener inherited from
 * BaseSearchAdapter. Every checkbox tap is routed through the row click, so selection state
 * changes on one path only.
 */
package com.drarezo.search.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.base.annotation.McAspect;
import com.drarezo.contacts.choose.item.UserSelectedItem;
import com.drarezo.util.StringUtils;
import com.drarezo.widget.McCheckBox;
import com.branoro.connect.R;
import com.branoro.glide.GlideUtil;
import com.branoro.model.OrganizationUser;
import com.branoro.utils.AvChatUtil;
import com.branoro.utils.OrgUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.search.SearchTabContract;

import java.util.List;

@NBSInstrumented
public class ContactsSearchAdapter extends BaseSearchAdapter<OrganizationUser> {

    public ContactsSearchAdapter(List<OrganizationUser> dataList, @NonNull SearchTabContract tabContract) {
        super(dataList, tabContract);
    }

    @Override
    public void onBindFooterHolder(@NonNull FooterHolder holder, int position) {
        super.onBindFooterHolder(holder, position);
        // The base footer binding runs first, then the footer text is changed to the contacts
        // wording.
        holder.description.setText(R.string.p_search_view_more_contacts);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 1 is the contact row; all other types come from the base adapter.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.p_search_recycler_item_contacts, parent, false);
            return new ItemHolder(view);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindItemHolder(@NonNull BaseSearchAdapter.ItemHolder h, int position) {
        final OrganizationUser item = getItem(position);
        ItemHolder holder = (ItemHolder) h;
        GlideUtil.createContactHead(holder.avatar, item.getUid());
        // The user's appkey selects the linked-app badge and is also passed to the subtitle check.
        String appkey = item.getAppkey();
        AvChatUtil.otherAppUserIcon(holder.contactLinkAppImg, appkey);
        holder.name.setText(StringUtils.setKeywordColor(holder.itemView.getContext(), OrgUtils.getShowName(item), getKeyword(), com.exmidea.R.color.A06));

        // As written, shouldShowSubtitle returns true, so the department and position subtitle is
        // set on every bind.
        if (shouldShowSubtitle(appkey,holder.description)){
            OrgUtils.setShowSubtitle(holder.description, item, OrgUtils.DisplayField.DepartmentName, OrgUtils.DisplayField.PositionName);
        }
        // The star shows only when the tag is Boolean true, and a null tag hides it. The tag must
        // be null or a Boolean for this cast to work.
        holder.star.setVisibility(item.getTag() != null && ((Boolean) item.getTag()) ? View.VISIBLE : View.GONE);

        // The selected item stays null when chooseHost is not selectable, and the click paths that
        // use it only run when it is selectable.
        UserSelectedItem selectedItem = null;
        if (chooseHost.selectable()) {
            selectedItem = new UserSelectedItem(item);
        }
        // Multiple mode swaps the call button for a checkbox, and chooseHost sets the checkbox for
        // this item on every bind.
        if (chooseHost.isMultiple()) {
            holder.checkbox.setVisibility(View.VISIBLE);
            holder.callBtn.setVisibility(View.GONE);
            chooseHost.toggleItemCheck(holder.checkbox, selectedItem);
        } else {
            holder.checkbox.setVisibility(View.GONE);
            holder.callBtn.setVisibility(View.VISIBLE);
        }
        final ItemHolder finalHolder = holder;
        final UserSelectedItem finalSelectedItem = selectedItem;
        // The checkbox's own toggling is switched off in the holder's constructor, so a tap on it
        // is replayed as a row click. Its checked state then changes only through the row logic.
        holder.checkbox.setOnClickListener(v -> {
            NBSActionInstrumentation.onClickEventEnter(v);
            finalHolder.itemView.performClick();
            NBSActionInstrumentation.onClickEventExit();
        });
        holder.itemView.setOnClickListener(v -> {
            NBSActionInstrumentation.onClickEventEnter(v);
            // Selectable with multiple on gives checkbox toggling; selectable without multiple
            // gives single select; not selectable gives a plain item click.
            if (chooseHost.selectable()) {
                if (chooseHost.isMultiple()) {
                    // Only items that pass checkSelected can change state. The checkbox is set to
                    // the opposite of set membership: an item already in the selected set becomes
                    // unchecked, and any other item becomes checked.
                    if (chooseHost.checkSelected(finalSelectedItem)) {
                        if (chooseHost.getSelectedItemSet().contains(finalSelectedItem)) {
                            finalHolder.checkbox.setChecked(false);
                        } else {
                            finalHolder.checkbox.setChecked(true);
                        }
                        if (listener != null) {
                            // The listener gets the new checkbox state, and the selected set is
                            // left for the listener to update.
                            listener.onItemCheckChanged(h, finalSelectedItem, finalHolder.checkbox.isChecked());
                        }
                    }
                } else {
                    // In single mode the item must still pass checkSelected before onSingleSelect
                    // is called.
                    if (listener != null && chooseHost.checkSelected(finalSelectedItem)) {
                        listener.onSingleSelect(h, finalSelectedItem);
                    }
                }
            } else {
                if (listener != null) {
                    listener.onItemClick(h, item);
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        });
        holder.callBtn.setOnClickListener(v -> {
            NBSActionInstrumentation.onClickEventEnter(v);
            // The call tap reaches the listener only if it implements ContactSearchListener; any
            // other listener ignores it.
            if (listener instanceof ContactSearchListener) {
                ((ContactSearchListener) listener).onCallClick(finalHolder, item);
            }
            NBSActionInstrumentation.onClickEventExit();
        });
    }

    /**
     * The returned flag decides whether the subtitle is filled; the appkey and the TextView are
     * passed to it but are not used in the body shown.
     */
    @McAspect
    private boolean shouldShowSubtitle(String appkey,TextView desc) { //是否展示subTitle
        return true;
    }


    /**
     * Unlike the footer override, this one does not call super; it only sets the contacts tab
     * title.
     */
    @Override
    public void onBindTitleHolder(@NonNull TitleHolder holder, int position) {
        holder.title.setText(R.string.p_search_tab_contacts);
    }


    /**
     * Adds a call-button callback to the common item events, so a listener of this type can
     * receive call taps.
     */
    public interface ContactSearchListener extends OnItemEventListener<OrganizationUser> {

        void onCallClick(ItemHolder holder, OrganizationUser item);
    }


    public static class ItemHolder extends BaseSearchAdapter.ItemHolder {
        @BindView(com.branoro.wrap.R.id.avatar)
        public ImageView avatar;
        @BindView(R.id.contact_link_app_img)
        public ImageView contactLinkAppImg;
        @BindView(com.branoro.wrap.R.id.name)
        public TextView name;
        @BindView(com.exmidea.R.id.description)
        public TextView description;
        @BindView(R.id.call_btn)
        public AppCompatImageView callBtn;
        @BindView(com.exmidea.R.id.checkbox)
        public McCheckBox checkbox;
        @BindView(R.id.img_star)
        public View star;

        public ItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Stops the checkbox toggling itself when tapped, so only the row click logic sets its
            // state.
            checkbox.enableToggleOnClick(false);
        }
    }
}
