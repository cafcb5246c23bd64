/*
 * Shows group member search results as recycler rows, each with an avatar, an app icon, a plain
 * name, an owner or admin label and, when user data is present, a position subtitle. Item rows use
 * the member layout; other view types fall to BaseSearchAdapter. The data items are already
 * selection wrappers, so the same object feeds the checkbox state and the click handler. Clicks
 * from the row and its checkbox meet in one handler that toggles multi-selection, hands a single
 * choice straight to chooseHost.setResult, or reports a plain click. When no listener is set, it
 * does nothing.
 */
package com.drarezo.search.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.contacts.choose.item.MemberSelectedItem;
import com.drarezo.widget.McButton;
import com.drarezo.widget.McCheckBox;
import com.branoro.connect.R;
import com.branoro.glide.GlideUtil;
import com.branoro.utils.AvChatUtil;
import com.branoro.utils.OrgUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.search.SearchTabContract;

import java.util.List;

@NBSInstrumented
public class GroupMemberSearchAdapter extends BaseSearchAdapter<MemberSelectedItem> {
    public GroupMemberSearchAdapter(List<MemberSelectedItem> data, @NonNull SearchTabContract contract) {
        super(data, contract);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // 1 is the item view type
        if (viewType == 1) {
            return new ItemHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.p_search_recycle_item_group_member, viewGroup, false));
        }
        return super.onCreateViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindItemHolder(@NonNull BaseSearchAdapter.ItemHolder itemHolder, int position) {
        final ItemHolder holder = (ItemHolder) itemHolder;
        final MemberSelectedItem item = getItem(position);
        holder.name.setText(item.name());

        GlideUtil.createContactHead(holder.avatar, item.avatarKey(), item.appkey());
        String appkey = item.appkey();

        AvChatUtil.otherAppUserIcon(holder.contactLinkAppImg, appkey);
        // Owner wins over manager, so a member flagged as both gets only the owner label. Every
        // branch sets the label, since a recycled row would otherwise keep the previous member's
        // label.
        if (item.getMember().isOwner()) {
            holder.showOwnerLabel();
        } else if (item.getMember().isManager()) {
            holder.showAdminLabel();
        } else {
            holder.hideLabel();
        }

        // The subtitle comes from the user's position name and is hidden when the item carries no
        // user.
        if (item.getUser() != null) {
            OrgUtils.setShowSubtitle(holder.description, item.getUser(), OrgUtils.DisplayField.PositionName);
            holder.description.setVisibility(View.VISIBLE);
        } else {
            holder.description.setVisibility(View.GONE);
        }

        // The checkbox appears only in multiple mode with a host present, and its checked state is
        // taken from the host for this member.
        if (chooseHost != null && chooseHost.isMultiple()) {
            holder.checkbox.setVisibility(View.VISIBLE);
            chooseHost.updateCheckBox(holder.checkbox, item);
        } else {
            holder.checkbox.setVisibility(View.GONE);
        }

        holder.checkbox.setOnClickListener(v -> holder.itemView.performClick());
        holder.itemView.setOnClickListener(v -> {
            // Without a listener the tap is dropped entirely, including the single-choice
            // setResult path, which does not itself use the listener.
            if (listener == null) {
                return;
            }
            if (chooseHost.selectable()) {
                if (chooseHost.isMultiple()) {
                    // If checkSelected refuses, the tap changes nothing. Otherwise the checkbox
                    // flips against current membership: a member not yet in the selected set is
                    // checked and onItemChecked receives true.
                    if (chooseHost.checkSelected(item)) {
                        if (chooseHost.getSelectedItemSet().contains(item)) {
                            holder.checkbox.setChecked(false);
                        } else {
                            holder.checkbox.setChecked(true);
                        }
                        listener.onItemChecked(holder, item, holder.checkbox.isChecked());
                    }
                } else {
                    chooseHost.setResult(item);
                }
            } else {
                listener.onItemClick(holder, item);
            }
        });
    }


    /**
     * Row views for a member result; as in the other adapters, the checkbox does not toggle by
     * itself on click.
     */
    public static class ItemHolder extends BaseSearchAdapter.ItemHolder {
        @BindView(com.branoro.wrap.R.id.avatar)
        public ImageView avatar;
        @BindView(com.branoro.wrap.R.id.name)
        public TextView name;
        @BindView(com.exmidea.R.id.description)
        public TextView description;
        @BindView(com.branoro.wrap.R.id.label)
        public McButton label;
        @BindView(com.exmidea.R.id.checkbox)
        public McCheckBox checkbox;
        @BindView(R.id.contact_link_app_img)
        public ImageView contactLinkAppImg;

        public ItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Its state only changes through the row click handler.
            checkbox.enableToggleOnClick(false);
        }


        /**
         * Used for members who are neither owner nor manager.
         */
        public void hideLabel() {
            this.label.setVisibility(View.GONE);
        }

        //管理员
        public void showAdminLabel() {
            this.label.setTextColor(ContextCompat.getColor(this.label.getContext(), com.exmidea.R.color.G06));
            this.label.setBackgroundColor(ContextCompat.getColor(this.label.getContext(), com.exmidea.R.color.G01));
            this.label.setSelectedBackgroundColor(ContextCompat.getColor(this.label.getContext(), com.exmidea.R.color.G01));
            this.label.setText(R.string.p_contacts_group_admin);
            this.label.setVisibility(View.VISIBLE);
        }

        /**
         * Same steps as the admin label but with the Y colour pair and the owner text; the
         * selected background is set to the same colour as the normal one.
         */
        public void showOwnerLabel() {
            this.label.setTextColor(ContextCompat.getColor(this.label.getContext(), com.exmidea.R.color.Y06));
            this.label.setBackgroundColor(ContextCompat.getColor(this.label.getContext(), com.exmidea.R.color.Y01));
            this.label.setSelectedBackgroundColor(ContextCompat.getColor(this.label.getContext(), com.exmidea.R.color.Y01));
            this.label.setText(R.string.p_contacts_group_owner);
            this.label.setVisibility(View.VISIBLE);
        }
    }
}
