/*
 * Displays the picked entries (users, sessions, groups, departments) as RecyclerView rows and
 * keeps two views of one selection in step: the items list gives row order and selectedSet answers
 * membership. addItem, removeItem, clear and setItems change both before notifying, while
 * onChanged from the Observer interface refills only the list. The orientation learned when the
 * adapter is attached chooses the row layout. It also decides whether the strip is capped at
 * maxCount, with a final "more" cell whose tap reaches the listener with a null item.
 */
package com.drarezo.contacts.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.request.transition.Transition;
import com.drarezo.base.annotation.McAspect;
import com.drarezo.contacts.choose.item.DeptSelectedItem;
import com.drarezo.contacts.choose.item.GroupSelectedItem;
import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.contacts.choose.item.SessionSelectedItem;
import com.drarezo.contacts.choose.item.UserSelectedItem;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.util.ResUtils;
import com.branoro.glide.GlideUtil;
import com.branoro.glide.target.UserTarget;
import com.branoro.model.OrganizationUser;
import com.branoro.utils.AvChatUtil;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.contacts.choose.ChooseHost;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

@NBSInstrumented
public class SelectedAdapter extends RecyclerView.Adapter implements Observer<Set<SelectedItem>> {
    /**
     * Row order on screen; it may hold more entries than a horizontal strip displays.
     */
    public List<SelectedItem> items = new ArrayList<>();
    /**
     * When a set is passed to a constructor this is that same object, so adding, removing and
     * clearing here also change the caller's set.
     */
    public Set<SelectedItem> selectedSet;
    public ChooseHost selectionConfig;
    /**
     * Set from the layout manager on attach, before holders are created, because
     * onCreateViewHolder picks the row layout from it.
     */
    public boolean vertical = false;
    /**
     * Only limits horizontal lists; Integer.MAX_VALUE means no cap.
     */
    public int maxCount = Integer.MAX_VALUE;
    public OnItemClickListener listener;
    public boolean fileTransferEnabled;

    public SelectedAdapter() {
        // Stable ids come from getItemId, so RecyclerView can match rows across full refreshes.
        setHasStableIds(true);
    }

    public SelectedAdapter(ChooseHost config, Set<SelectedItem> items) {
        this();
        this.selectionConfig = config;
        // With a null set the list stays empty, and a fresh LinkedHashSet, which keeps insertion
        // order, backs membership.
        if(items != null) {
            this.items.addAll(items);
            this.selectedSet = items;
        } else {
            this.selectedSet = new LinkedHashSet<>();
        }
    }

    public SelectedAdapter(Set<SelectedItem> items) {
        this();
        // Unlike the config constructor, a null set here leaves selectedSet null and
        // selectionConfig unset.
        if(items != null) {
            this.items.addAll(items);
            this.selectedSet = items;
        }
    }

    public SelectedAdapter(Set<SelectedItem> items, int maxCount) {
        this(items);
        this.maxCount = maxCount;
    }

    @Override
    public int getItemCount() {
        // Horizontal strips show at most maxCount cells; for example 12 items with maxCount 5 give
        // 5 cells, the last one being the "more" cell.
        if (!vertical) {
            return Math.min(items.size(), maxCount);
        }
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Uses the hash of the item's unique key, so the id follows the entry rather than its
        // position.
        return items.get(position).uniqueKey().hashCode();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Layout managers that are not LinearLayoutManager leave vertical at its previous value.
        if (recyclerView.getLayoutManager() != null && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            vertical = ((LinearLayoutManager) recyclerView.getLayoutManager()).getOrientation() == LinearLayoutManager.VERTICAL;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        NBSActionInstrumentation.setRowTagForList(holder, position);
        bindItem((ViewHolder) holder,position);
    }

    public void bindItem(@NonNull ViewHolder holder, int position){
        // 横向列表超出上限时，最后一项显示为"更多"
        if (!vertical && items.size() > maxCount && position == maxCount - 1) {
            // With 12 items and maxCount 5 this branch handles position 4, so positions 0 to 3
            // show real entries and the rest sit behind this cell.
            holder.avatar.setImageResource(com.branoro.connect.R.drawable.p_contacts_selected_more_icon);
            holder.name.setText(null);
            holder.itemView.setOnClickListener(v -> {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (listener != null) {
                    listener.onItemClick(holder, null);
                }
                NBSActionInstrumentation.onClickEventExit();
            });
            // Returning here skips normal binding, so no avatar or name loading runs for this
            // cell.
            return;
        }
        SelectedItem item = items.get(position);
        // Names of entries whose avatar key is a TeamInfo are shown as stored; all others pass
        // through formatName.
        if (item.avatarKey() instanceof TeamInfo) {
            holder.name.setText(item.name());
        } else {
            holder.name.setText(formatName(item.appkey(),item.name()));
        }
        // Clears a handler left over from when this recycled holder showed the "more" cell.
        holder.itemView.setOnClickListener(null);
        if (item instanceof UserSelectedItem || (item instanceof SessionSelectedItem && item.avatarKey() instanceof  String)) {
            // With file transfer on, the entry whose key equals the current user's uid gets the
            // fixed file transfer icon and label instead of a contact avatar.
            if (fileTransferEnabled && TextUtils.equals(item.avatarKey().toString(), MucSdk.uid())) {
                holder.avatar.setImageResource(com.branoro.connect.R.drawable.p_contacts_file_transfer_icon);
                holder.name.setText(com.branoro.connect.R.string.p_contacts_file_transfer);
            } else {
                String appkey = item.appkey();
                AvChatUtil.otherAppUserIcon(holder.contactLinkAppImg, appkey);
                GlideUtil.createContactHead(holder.avatar, item.avatarKey().toString(),item.appkey());
                // The name set above is replaced when the contact lookup delivers an
                // OrganizationUser, so a later result overwrites the row text.
                GlideUtil.loadContactInfo(new UserTarget<View>(holder.name) {
                    @Override
                    public void onResourceReady(@NonNull OrganizationUser resource, @Nullable Transition<? super OrganizationUser> transition) {
                        holder.name.setText(formatName(resource.getAppkey(),resource.getName()));
                    }
                }, null, item.uniqueKey(),item.appkey());
            }
        } else if (item instanceof GroupSelectedItem || (item instanceof SessionSelectedItem && ((SessionSelectedItem) item).isGroup())) {
            // The cast expects group and group-session entries to carry a TeamInfo avatar key.
            GlideUtil.loadGroupHead(holder.avatar, (TeamInfo) item.avatarKey());
        } else if (item instanceof DeptSelectedItem) {
            holder.avatar.setImageResource(com.branoro.connect.R.drawable.wrap_default_group_icon);
        }
    }


    @Override
    public void onChanged(@Nullable Set<SelectedItem> items) {
        // A null set leaves the current rows in place; selectedSet is never touched here.
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }


    @McAspect
    private String formatName(String appKey, String name) {
        // As written the app key is unused and the name comes back unchanged.
        return name;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Vertical lists use the full contact row layout, horizontal ones the compact
        // selected-contact cell.
        if (vertical) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(com.branoro.connect.R.layout.p_contacts_recycle_item_contact, parent, false));
        } else {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(com.branoro.connect.R.layout.p_contacts_recylce_item_selected_contact, parent, false));
        }
    }

    public void removeItem(SelectedItem item){
        // Membership is checked in the set, and the removal is animated at the entry's position in
        // the list.
        if(selectedSet.contains(item)) {
            int index = items.indexOf(item);
            items.remove(index);
            selectedSet.remove(item);
            notifyItemRemoved(index);
        }
    }

    public void addItem(SelectedItem item){
        if(item instanceof DeptSelectedItem){
            // Picking a department drops any chosen department that is its direct child or direct
            // parent. For example, choosing B whose parent is A removes A, and choosing A
            // afterwards removes B.
            Iterator<SelectedItem> iterator = selectedSet.iterator();
            while (iterator.hasNext()){
                // Selected entries that are not departments are skipped here.
                SelectedItem next = iterator.next();
                if (!(next instanceof DeptSelectedItem)) {
                    continue;
                }
                DeptSelectedItem selectItem = (DeptSelectedItem) next;
                if(TextUtils.equals(selectItem.getDept().getParentId(), item.uniqueKey())){ //已选部门是新部门的子部门，移除该子部门
                    iterator.remove();
                    items.remove(selectItem);

                }
                if(TextUtils.equals(selectItem.getDept().getDeptId(), ((DeptSelectedItem)item).getDept().getParentId())){ //已选部门是新部门的父部门，移除该父部门
                    iterator.remove();
                    items.remove(selectItem);
                }
            }
            // Several rows may have been removed, so the whole list is refreshed instead of
            // animated.
            selectedSet.add(item);
            items.add(item);
            notifyDataSetChanged();

        }else{
            // Duplicates are ignored; a new entry is appended and animated as an insert at the
            // end.
            if(!selectedSet.contains(item)) {
                int index = items.size();
                items.add(item);
                selectedSet.add(item);
                notifyItemInserted(index);
            }
        }
    }

    public void clear(){
        items.clear();
        selectedSet.clear();
        // 每次重置，把已选中的联系人重新添加到已选列表中
        ChooseHost selectionConfig = this.selectionConfig;
        // The originals are restored only when the chooser forbids removing them and its original
        // set is non-empty.
        if(selectionConfig != null && !selectionConfig.canRemoveOrigin() && selectionConfig.getOriginalSelectedItemSet() != null && selectionConfig.getOriginalSelectedItemSet().size() > 0){
            items.addAll(selectionConfig.getOriginalSelectedItemSet());
            selectedSet.addAll(selectionConfig.getOriginalSelectedItemSet());
        }

        notifyDataSetChanged();
    }

    public void setItems(List<SelectedItem> items){
        this.items.clear();
        // Replaces both the list and the set with the given entries and refreshes everything.
        selectedSet.clear();
        this.items.addAll(items);
        selectedSet.addAll(items);
        notifyDataSetChanged();
    }

    public Set<SelectedItem> getSelectedItems(){
        return selectedSet;
    }

    public int getSelectedCount(boolean selectMode) {
        // In select mode each entry counts once; otherwise each adds its own count(), so a
        // department reporting 10 and a user reporting 1 give 11.
        if (selectMode) {
            return getSelectedItems().size();
        } else {
            int count = 0;
            for (SelectedItem item : getSelectedItems()) {
                count += item.count();
            }
            return count;
        }
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setFileTransferEnabled(boolean fileTransferEnabled) {
        this.fileTransferEnabled = fileTransferEnabled;
    }

    /**
     * In this adapter it is called only from the horizontal "more" cell, always with a null item.
     */
    public interface OnItemClickListener {
        void onItemClick(ViewHolder holder, SelectedItem item);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(com.branoro.wrap.R.id.avatar)
        public ImageView avatar;
        @BindView(com.branoro.wrap.R.id.name)
        public TextView name;
        @BindView(com.branoro.connect.R.id.contact_link_app_img)
        public ImageView contactLinkAppImg;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The description line is optional in the layout and is hidden when present.
            View description = itemView.findViewById(com.exmidea.R.id.description);
            if (description != null) {
                description.setVisibility(View.GONE);
            }
            // Gives each row the theme's selectable background for touch feedback.
            itemView.setBackground(ResUtils.getAttrDrawable(itemView.getContext(), com.drarezo.contacts.R.attr.selectableItemBackground));
        }
    }
}
